// Host stand-in (Minecraft): narration is not spoken; a plain holder.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
