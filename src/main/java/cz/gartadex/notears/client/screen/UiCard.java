/*
 * Draws a square, clickable tile for one cosmetic option and runs the supplied select callback
 * when it is activated. Each frame it reads the current cosmetic data from the supplier and
 * compares the slot's chosen type with this option to decide between the selected look and the
 * hover-blended look. The first option in declaration order gets an empty-slot mark; every other
 * option gets a live thumbnail tinted from the same data.
 */
package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.render.Thumbnails;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** A square tile for one cosmetic option, showing a live thumbnail of it, or an empty-slot
 *  mark for the first option. */
final class UiCard extends UiWidget {
    /**
     * Chamfer size in pixels for the tile's cut corner, and the corner it is cut on.
     */
    private static final int CUT = 6;
    private static final int CORNERS = Theme.TOP_RIGHT;

    private final CosmeticSlot slot;
    private final CosmeticOption option;
    /**
     * Read on every frame rather than cached, so a selection made elsewhere shows up on the next
     * draw.
     */
    private final Supplier<CosmeticData> data;
    private final Runnable select;

    UiCard(
            int x,
            int y,
            int size,
            CosmeticSlot slot,
            CosmeticOption option,
            Supplier<CosmeticData> data,
            Runnable select) {
        // Width and height both take size, which keeps the tile square.
        super(x, y, size, size, Component.translatable(option.translationKey()));
        this.slot = slot;
        this.option = option;
        this.data = data;
        this.select = select;
        // The tooltip repeats the translated option name because the tile shows a picture, not
        // text.
        setTooltip(Tooltip.create(getMessage()));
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
        final CosmeticData current = data.get();
        // Identity comparison, so exactly one card per slot lights up when the data names this
        // option.
        final boolean selected = slot.type(current) == option;
        final int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        if (selected) {
            // Glow strength is fixed at 1.0 here, so a selected card does not react to hover.
            Theme.glow(g, x0, y0, x1, y1, CUT, CORNERS, Theme.ACCENT, 1.0F);
            Theme.chamfer(g, x0, y0, x1, y1, CUT, CORNERS, Theme.CARD_SELECTED);
            Theme.chamferOutline(g, x0, y0, x1, y1, CUT, CORNERS, Theme.ACCENT);
            Theme.cornerTag(g, x1, y0, CUT, Theme.ACCENT);
        } else {
            Theme.chamfer(g, x0, y0, x1, y1, CUT, CORNERS,
                    Theme.mix(Theme.CARD, Theme.CARD_HOVER, h));
            Theme.chamferOutline(g, x0, y0, x1, y1, CUT, CORNERS,
                    Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h));
        }

        // Ordinal 0 is treated as the "nothing" option and gets no thumbnail.
        if (option.ordinal() == 0) {
            Theme.emptySlot(
                    g, x0, y0, width, height,
                    selected ? Theme.ACCENT : Theme.mix(Theme.DIM, Theme.MUTED, h));
        } else {
            // Rock side to side while the cursor rests on the card and stay upright otherwise;
            // the phase comes off the wall clock.
            final float sway = h * 38
                    * Mth.sin(Util.getMillis() / 1000.0F * 2.1F);
            // Inset 1px on each side so the thumbnail sits inside the outline.
            Thumbnails.render(
                    g, x0 + 1, y0 + 1, width - 2, height - 2,
                    slot, option, slot.tint(current), current.glow(), sway);
        }
        // The focus ring sits 2px outside the tile and uses a cut one pixel larger, so it follows
        // the chamfer.
        if (focusVisible())
            Theme.chamferOutline(g, x0 - 2, y0 - 2, x1 + 2, y1 + 2,
                    CUT + 1, CORNERS, Theme.TEXT);
    }
}
