// Host stand-in (Minecraft): scene lighting is not computed; a plain holder.
package com.mojang.blaze3d.platform;

public class Lighting {
    public enum Entry {
        ENTITY_IN_UI
    }

    public void setupFor(Entry entry) {
    }
}
