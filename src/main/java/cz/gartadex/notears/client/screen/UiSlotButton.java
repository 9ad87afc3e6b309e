/*
 * Draws a selectable tile for one cosmetic slot: a preview of whatever the slot currently holds,
 * with the slot name centred underneath. The state is pulled fresh from the suppliers every frame.
 * Activation by click or selection key runs the select callback, and the selected supplier decides
 * whether the highlighted look is drawn.
 */
package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.render.Thumbnails;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class UiSlotButton extends UiWidget {

    private final CosmeticSlot slot;
    private final Supplier<CosmeticData> data;
    private final BooleanSupplier selected;
    private final Runnable select;

    UiSlotButton(int x, int y, int width, int height, CosmeticSlot slot,
            Supplier<CosmeticData> data, BooleanSupplier selected, Runnable select) {
        super(x, y, width, height, Component.translatable(slot.translationKey()));
        this.slot = slot;
        this.data = data;
        this.selected = selected;
        this.select = select;
    }

    @Override
    protected void activate() {
        select.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        float h = animateHover(g);
        boolean sel = selected.getAsBoolean();
        Font font = Minecraft.getInstance().font;
        int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        // Selected tiles get a translucent tint, a 2-pixel accent bar at the left edge and a
        // fainter 1-pixel stripe beside it. Unselected tiles get only a hover background that
        // fades with the hover level.
        if (sel) {
            g.fill(x0, y0, x1, y1, 0x1FFA1E4E);
            g.fill(x0, y0, x0 + 2, y1, Theme.ACCENT);
            g.fill(x0 + 2, y0, x0 + 3, y1, 0x40FA1E4E);
        } else if (h > 0.01f) {
            g.fill(x0, y0, x1, y1, Theme.fade(0xFF1F1D25, h));
        }

        CosmeticData current = data.get();
        CosmeticOption type = slot.type(current);

        int labelHeight = 9;
        // The icon is square and leaves room for the label and padding. A 40×40 tile gives min(32,
        // 40 - 9 - 6) = 25, centred horizontally with a 1-pixel nudge to the right.
        int iconSize = Math.min(width - 8, height - labelHeight - 6);
        int ix = x0 + (width - iconSize) / 2 + 1;
        int iy = y0 + 3;

        // An option whose ordinal is 0 draws the empty-slot placeholder instead of a thumbnail.
        if (type.ordinal() != 0) {
            Thumbnails.render(g, ix, iy, iconSize, iconSize, slot, type, slot.tint(current),
                    current.glow(), 0, false);
        } else {
            Theme.emptySlot(g, ix, iy, iconSize, iconSize, Theme.DIM);
        }

        String label = getMessage().getString();
        int w = Theme.trackedWidth(font, label, false);
        int color = sel ? Theme.ACCENT : Theme.mix(Theme.MUTED, Theme.TEXT, h);
        // The label is centred using tracked width, the same width calculation Theme.tracked draws
        // with, so centring matches the spaced-out text.
        Theme.tracked(g, font, label, x0 + (width - w) / 2 + 1, y1 - labelHeight - 2, color, false);

        if (focusVisible()) {
            Theme.chamferOutline(g, x0 + 1, y0, x1 - 1, y1, 0, 0, Theme.TEXT);
        }
    }
}
