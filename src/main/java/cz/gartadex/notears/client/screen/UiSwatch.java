/*
 * Draws one colour choice for a cosmetic slot. It shows a flat fill, an animated gradient, or a
 * diagonal split of the slot's natural main and accent colours. Whether the swatch is selected is
 * derived each frame by comparing the slot's current colour in the supplied data with this preset.
 * Activation only runs the select callback, which is expected to update that data.
 */
package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.render.Colors;
import cz.gartadex.notears.client.render.Cosmetics;
import cz.gartadex.notears.client.render.Paint;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.Tint;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

final class UiSwatch extends UiWidget {

    private final CosmeticSlot slot;
    private final ColorPreset color;
    private final Supplier<CosmeticData> data;
    private final Runnable select;

    UiSwatch(int x, int y, int width, int height, CosmeticSlot slot, ColorPreset color,
            Supplier<CosmeticData> data, Runnable select) {
        super(x, y, width, height, Component.translatable(color.translationKey()));
        this.slot = slot;
        this.color = color;
        this.data = data;
        this.select = select;
        setTooltip(Tooltip.create(getMessage()));
    }

    /**
     * Converts wall time into 20-per-second ticks and wraps every hour, which keeps the float
     * small enough to stay precise. For example, 90,000 ms gives 1800.
     */
    static float ticks() {
        return Util.getMillis() % 3_600_000 / 50f;
    }

    @Override
    protected void activate() {
        select.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        float h = animateHover(g);
        CosmeticData current = data.get();
        // Selection is compared by identity against the preset the slot reports for the current
        // data.
        boolean selected = slot.color(current) == color;
        int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        if (selected) {
            Theme.glow(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0, 0, Theme.ACCENT, 0.8f);
            Theme.chamferOutline(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2, 0, 0, Theme.ACCENT);
        }

        if (color == ColorPreset.NATURAL) {
            natural(g, x0, y0, current);
        } else if (color.isAnimated()) {
            Paint paint = new Paint(Tint.of(color), 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, true, ticks());
            // Spreads the gradient's 0..1 parameter across the swatch by dividing by width - 1.
            // The max() keeps a 1-pixel-wide swatch from dividing by zero.
            float last = Math.max(1, width - 1);
            Theme.columns(g, x0, y0, x1, y1, i -> paint.main(i / last));
        } else {
            g.fill(x0, y0, x1, y1, 0xFF000000 | color.rgb());
        }

        Theme.chamferOutline(g, x0, y0, x1, y1, 0, 0, Theme.mix(0x24FFFFFF, 0xD0FFFFFF, h));
        if (focusVisible()) {
            Theme.chamferOutline(g, x0 - 3, y0 - 3, x1 + 3, y1 + 3, 0, 0, Theme.TEXT);
        }
    }

    /** Natural colours: the main colour over the accent, split diagonally. */
    private void natural(GuiGraphicsExtractor g, int x0, int y0, CosmeticData current) {
        Paint paint = Cosmetics.paint(slot, slot.type(current), Tint.NATURAL, 0);
        int main = paint != null ? paint.main() : 0xFF8A8A96;
        int accent = paint != null ? paint.accent() : 0xFF5A5A66;
        // Darkens main to 70% when both colours match, so the split is still visible.
        if (main == accent) {
            accent = Colors.shade(main, 0.7f);
        }
        g.fill(x0, y0, x0 + width, y0 + height, accent);
        // Each row fills main from the left edge up to a shrinking boundary, leaving the accent
        // triangle at the bottom right. With a 10×10 swatch, row 0 reaches 10, row 5 reaches 5 and
        // row 9 reaches 1.
        for (int row = 0; row < height; row++) {
            int edge = Math.round(((float) ((height - row) * width)) / height);
            if (edge > 0) {
                g.fill(x0, y0 + row, x0 + edge, y0 + row + 1, main);
            }
        }
    }
}
