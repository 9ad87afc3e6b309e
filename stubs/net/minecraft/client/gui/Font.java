// Host stand-in (Minecraft): fixed glyph widths: 6 a character, one more in bold.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        String s = text.getString();
        return width(s) + (text.isBold() ? s.codePointCount(0, s.length()) : 0);
    }

    /** The text wrapped at spaces into lines no wider than {@code maxWidth} where words allow. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
