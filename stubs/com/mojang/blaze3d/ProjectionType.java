// Host stand-in (Minecraft): the kind of a projection matrix; a plain holder.
package com.mojang.blaze3d;

public enum ProjectionType {
    /**
     * Minecraft also has PERSPECTIVE.
     */
    ORTHOGRAPHIC
}
