/*
 * Draws the button that picks the custom color preset for one cosmetic slot, and runs the select
 * callback when it is activated. On every frame it reads the current data to decide whether the
 * custom preset is the slot's chosen color. It then lays out a bold caption on the left and a
 * gradient preview of the slot's custom color in whatever width is left. The outline is drawn last
 * so it lies over the fill and the preview.
 */
package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.render.Paint;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.Tint;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The button that selects the {@link ColorPreset#CUSTOM} color: its label followed by a strip
 *  previewing the slot's current custom color. */
final class UiCustomSwatch extends UiWidget {
    private static final int CUT = 4;
    private static final int CORNERS = Theme.TOP_RIGHT;

    private final CosmeticSlot slot;
    private final Supplier<CosmeticData> data;
    private final Runnable select;

    UiCustomSwatch(
            int x,
            int y,
            int width,
            int height,
            CosmeticSlot slot,
            Supplier<CosmeticData> data,
            Runnable select) {
        super(x, y, width, height, Component.translatable(ColorPreset.CUSTOM.translationKey()));
        this.slot = slot;
        this.data = data;
        this.select = select;
    }

    @Override
    protected void activate() {
        select.run();
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float a) {
        final float h = animateHover(g);
        final Font font = Minecraft.getInstance().font;
        final CosmeticData current = data.get();
        // Selected only when the slot's color preset is the custom one, not merely when a custom
        // value is stored.
        final boolean selected = slot.color(current) == ColorPreset.CUSTOM;
        final int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        if (selected)
            Theme.glow(g, x0, y0, x1, y1, CUT, CORNERS, Theme.ACCENT, 0.8F);
        Theme.chamfer(g, x0, y0, x1, y1, CUT, CORNERS,
                selected ? Theme.CARD_SELECTED : Theme.mix(Theme.CARD, Theme.CARD_HOVER, h));

        // The caption: the label, bold and tracked.
        final String label = getMessage().getString();
        final int labelWidth = Theme.trackedWidth(font, label, true);
        final int textY = y0 + (height - 8) / 2;
        // The caption starts 7px in; the preview strip's start is measured from that same offset.
        Theme.tracked(g, font, label, x0 + 7, textY,
                selected ? Theme.ACCENT : Theme.mix(Theme.MUTED, Theme.TEXT, h), true);

        // The preview strip: the custom color's paint sampled across the remaining width,
        // drawn only when there is room for it.
        final int sx0 = x0 + 7 + labelWidth + 8, sx1 = x1 - CUT;
        // A strip of 6px or less is skipped, so a narrow button shows only its caption.
        if (sx1 - sx0 > 6) {
            // The paint is rebuilt each frame with the current animation ticks from UiSwatch, so
            // an animated custom color moves in the preview.
            final Paint paint = new Paint(
                    new Tint(ColorPreset.CUSTOM, slot.custom(current)),
                    0xFFFFFF, 0xFFFFFF, 0xFFFFFF, true, UiSwatch.ticks());
            // Dividing by width minus one makes column 0 sample 0 and the last column sample 1. A
            // 61px strip gives last = 60, so column 30 samples 0.5. The max keeps the divisor at
            // least 1.
            final float last = Math.max(1, sx1 - sx0 - 1);
            Theme.columns(g, sx0, y0 + 3, sx1, y1 - 3, i -> paint.main(i / last));
            Theme.chamferOutline(g, sx0, y0 + 3, sx1, y1 - 3, 0, 0, 0x30FFFFFF);
        }

        // Drawn after the strip and caption so the edge stays on top.
        Theme.chamferOutline(g, x0, y0, x1, y1, CUT, CORNERS,
                selected ? Theme.ACCENT : Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h));
        if (focusVisible())
            Theme.chamferOutline(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2, CUT + 1, CORNERS, Theme.TEXT);
    }
}
