// Host stand-in (Minecraft): nothing is drawn, so the projection is not kept; a plain holder.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;

import org.joml.Matrix4f;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setProjectionMatrix(Matrix4f matrix, ProjectionType type) {
    }
}
