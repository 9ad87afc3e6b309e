package cz.gartadex.notears.client.screen;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A small selectable chip: either a color pad filled with the color it selects, or a text
 *  chip with a tracked label. Selection is a glow for color pads and a lit frame for text chips. */
final class UiChip extends UiWidget {
    private final @Nullable IntSupplier color; // null draws a text chip instead of a color pad
    private final BooleanSupplier selected;
    private final Runnable action;

    private UiChip(
            int x,
            int y,
            int width,
            int height,
            Component message,
            @Nullable IntSupplier color,
            BooleanSupplier selected,
            Runnable action) {
        super(x, y, width, height, message);
        this.color = color;
        this.selected = selected;
        this.action = action;
    }

    /**
     * Builds a color pad whose fill is read from the supplier every frame.
     */
    static UiChip color(
            int x,
            int y,
            int width,
            int height,
            Component name,
            IntSupplier rgb,
            BooleanSupplier selected,
            Runnable action) {
        return new UiChip(x, y, width, height, name, rgb, selected, action);
    }

    static UiChip text(
            int x,
            int y,
            int width,
            int height,
            Component message,
            BooleanSupplier selected,
            Runnable action) {
        return new UiChip(x, y, width, height, message, null, selected, action);
    }

    /** Rendered width of a text chip's label plus padding, for sizing chips to fit their text. */
    static int width(Component label) {
        // Adds 10px of padding, 5px per side. A chip sized this way always passes the width - 4
        // test below, so its label is always tracked.
        return Theme.trackedWidth(Minecraft.getInstance().font, label.getString(), false) + 10;
    }

    @Override
    protected void activate() {
        action.run();
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float a) {
        final float h = animateHover(g);
        // Read once per frame, so the chip follows selection changes made elsewhere.
        final boolean sel = selected.getAsBoolean();
        final int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        if (color != null) {
            // Selection glows and frames the pad 2px outside its edge, leaving the color itself uncovered.
            if (sel) {
                Theme.glow(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0, 0, Theme.ACCENT, 0.8F);
                Theme.chamferOutline(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0, 0, Theme.ACCENT);
            }
            // The alpha is forced opaque, so any alpha bits in the supplied color are ignored.
            g.fill(x0, y0, x1, y1, 0xFF000000 | color.getAsInt());
            // The pad's edge brightens with hover, from faint to nearly solid white.
            Theme.chamferOutline(g, x0, y0, x1, y1, 0, 0,
                    Theme.mix(0x30FFFFFF, 0xD0FFFFFF, h));
        } else {
            final Font font = Minecraft.getInstance().font;
            Theme.chamfer(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT,
                    sel ? Theme.CARD_SELECTED : Theme.mix(Theme.CARD, Theme.CARD_HOVER, h));
            Theme.chamferOutline(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT,
                    sel ? Theme.ACCENT : Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h));
            final String label = getMessage().getString();
            final int textColor = sel ? Theme.ACCENT : Theme.mix(Theme.MUTED, Theme.TEXT,
                    h);
            // Centres the 8px line, then moves it down by 1px.
            final int textY = y0 + (height - 8) / 2 + 1;
            final int w = Theme.trackedWidth(font, label, false);
            // Falls back to untracked text when tracking would leave less than 2px on each side.
            if (w <= width - 4)
                Theme.tracked(g, font, label, x0 + (width - w) / 2, textY, textColor, false);
            else
                g.text(font, label, x0 + (width - font.width(label)) / 2, textY, textColor,
                        false);
        }
        // Three pixels out, so the ring clears the 2px selection frame around a color pad and both
        // stay visible.
        if (focusVisible())
            Theme.chamferOutline(g, x0 - 3, y0 - 3, x1 + 3, y1 + 3, 0, 0, Theme.TEXT);
    }
}
