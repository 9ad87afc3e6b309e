// Host stand-in (Minecraft): one line of text, as the font splits it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
