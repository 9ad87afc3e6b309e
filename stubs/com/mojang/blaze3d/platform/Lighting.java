// Host stand-in (Minecraft): scene lighting is not computed; it keeps the entry last set up.
package com.mojang.blaze3d.platform;

public class Lighting {
    public enum Entry {
        ENTITY_IN_UI
    }

    public Entry current;

    public void setupFor(Entry entry) {
        current = entry;
    }
}
