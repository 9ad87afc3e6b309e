package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.cosmetic.CustomColor;

import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** A six-digit hex entry field for the custom color. Typed digits are applied once all six
 *  are in or on Enter; a pasted color is applied at once. While focused the field captures
 *  keyboard input. */
final class UiHexField extends UiWidget {
    static final int WIDTH = 66;

    private final IntSupplier rgb;
    private final IntConsumer setter;
    /**
     * Holds at most six upper-case hex digits.
     */
    private String buffer = "";
    // True the moment the field takes focus, so the first keystroke replaces the stored value
    // rather than appending to it; backspace clears it whole for the same reason.
    private boolean selectAll;

    UiHexField(int x, int y, int width, int height, IntSupplier rgb, IntConsumer setter) {
        super(x, y, width, height, Component.translatable("notears.custom.hex"));
        this.rgb = rgb;
        this.setter = setter;
    }

    /** Whether the field is taking keystrokes. */
    boolean editing() {
        return isFocused();
    }

    @Override
    public boolean capturesInput() {
        return isFocused();
    }

    private static String hex(int rgb) {
        // The mask drops alpha and the format pads to six digits; for example, 0xFF becomes
        // "0000FF".
        return String.format(Locale.ROOT, "%06X", rgb & 0xFFFFFF);
    }

    @Override
    public void setFocused(boolean focused) {
        // Load the current color into the buffer when focus arrives, selected for replacement.
        if (focused && !isFocused()) {
            buffer = hex(rgb.getAsInt());
            selectAll = true;
        }
        super.setFocused(focused);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        selectAll = true; // every click into the field selects its content, so a retype replaces it
    }

    @Override
    public void playDownSound(SoundManager handler) {
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        final int c = event.codepoint();
        // Non-hex characters return false so other handlers can receive them.
        if (!isFocused() || Character.digit(c, 16) < 0)
            return false;
        if (selectAll) {
            buffer = "";
            selectAll = false;
        }
        // Digits beyond six are consumed but dropped.
        if (buffer.length() < 6) {
            buffer += Character.toString(Character.toUpperCase(c));
            if (buffer.length() == 6)
                commit();
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused())
            return false;
        final Minecraft minecraft = Minecraft.getInstance();
        if (event.isPaste()) {
            // A pasted value is applied whole if it parses as a color; otherwise it is ignored.
            final int pasted = CustomColor.parseHex(minecraft.keyboardHandler.getClipboard());
            // A negative result means no color, and nothing changes.
            if (pasted >= 0) {
                buffer = hex(pasted);
                selectAll = true;
                setter.accept(pasted);
            }
            // Returns true even when the paste fails to parse, so a paste never reaches another
            // handler.
            return true;
        }
        if (event.isCopy()) {
            // The applied value, not the half-typed buffer.
            minecraft.keyboardHandler.setClipboard(CustomColor.hex(rgb.getAsInt()));
            return true;
        }
        if (event.isSelectAll()) {
            selectAll = true;
            return true;
        }
        // Keys that erase: clear a selected value, or drop the last digit.
        if (event.input() == 42 || event.input() == 76) {
            if (selectAll) {
                buffer = "";
                selectAll = false;
            } else if (!buffer.isEmpty())
                buffer = buffer.substring(0, buffer.length() - 1);
            return true;
        }
        // A partial buffer that does not parse applies nothing. Setting selectAll means the next
        // digit starts over.
        if (event.isConfirmation()) {
            commit();
            selectAll = true;
            return true;
        }
        return false;
    }

    private void commit() {
        // The setter is called only when parseHex returns a non-negative value.
        final int value = CustomColor.parseHex(buffer);
        if (value >= 0) {
            setter.accept(value);
            buffer = hex(value); // normalise the buffer to the parsed value
        }
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float a) {
        final float h = animateHover(g);
        final Font font = Minecraft.getInstance().font;
        final boolean editing = isFocused();
        final int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        Theme.chamfer(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT, 0xFF0E0D12);
        Theme.chamferOutline(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT,
                editing ? Theme.ACCENT : Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h));

        final int textY = y0 + (height - 8) / 2 + 1;
        int tx = x0 + 5;
        g.text(font, "#", tx, textY, Theme.DIM, false);
        tx += font.width("#") + 1;
        // Outside editing the field shows the applied color, so edits made elsewhere appear.
        final String text = editing ? buffer : hex(rgb.getAsInt());
        if (editing && selectAll && !text.isEmpty()) {
            // Highlight the text when the next key will replace it.
            g.fill(tx - 1, textY - 1, tx + font.width(text), textY + 8, Theme.ACCENT_DEEP);
        }
        // Full brightness while editing or clearly hovered, otherwise fading in with the hover.
        g.text(font, text, tx, textY,
                editing || h > 0.5F ? Theme.TEXT
                        : Theme.mix(Theme.MUTED, Theme.TEXT, h), false);
        // The caret blinks, on for 500 ms and off for 500 ms. It is hidden while the replace
        // highlight is shown.
        if (editing && !selectAll && Util.getMillis() / 500 % 2 == 0) {
            final int caret = tx + font.width(text);
            g.fill(caret, textY - 1, caret + 1, textY + 8, Theme.ACCENT);
        }
        // A sample of the current color.
        final int sample = height - 6;
        g.fill(x1 - 4 - sample, y0 + 3, x1 - 4, y0 + 3 + sample, 0xFF000000 | rgb.getAsInt());
    }
}
