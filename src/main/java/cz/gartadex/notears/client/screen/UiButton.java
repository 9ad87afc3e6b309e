package cz.gartadex.notears.client.screen;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A menu action: a {@link Style#NORMAL} chip, a {@link Style#PRIMARY} call-to-action,
 *  or a plain {@link Style#LINK}. A normal button's label dims while it is inactive. */
final class UiButton extends UiWidget {
    private static final int CORNERS = 4;

    /** Chrome/label treatment chosen per call site; see the per-style rendering in
     *  {@link #extractWidgetRenderState} for what each one draws. */
    enum Style { NORMAL, PRIMARY, LINK }

    private final Style style;
    private final Runnable action;

    UiButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            Style style,
            Runnable action) {
        super(x, y, width, height, message);
        this.style = style;
        this.action = action;
    }

    /** Rendered width of a label with its tracking, for sizing buttons to fit their text. */
    static int labelWidth(Component label, boolean bold) {
        return Theme.trackedWidth(Minecraft.getInstance().font, label.getString(), bold);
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
        final Font font = Minecraft.getInstance().font;
        final int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;
        final String label = getMessage().getString();
        // Centres the 8px-tall text line vertically; for example, a height of 20 puts it at y0 +
        // 6.
        final int textY = y0 + (height - 8) / 2;

        switch (style) {
        case NORMAL -> {
            Theme.chamfer(g, x0, y0, x1, y1, CORNERS, CORNERS,
                    Theme.mix(Theme.CARD, 0xFF2A141B, h));
            Theme.chamferOutline(g, x0, y0, x1, y1, CORNERS, CORNERS,
                    Theme.mix(Theme.EDGE, Theme.ACCENT, h));
            label(g, font, label, textY, active
                    ? Theme.mix(Theme.MUTED, Theme.TEXT, h) : Theme.DIM, false);
        }
        case PRIMARY -> {
            // Below 0.01 hover the glow would barely show, so a resting primary button draws no
            // glow at all.
            if (h > 0.01F)
                Theme.glow(g, x0, y0, x1, y1, CORNERS + 1, CORNERS, Theme.ACCENT, h);
            Theme.chamfer(g, x0, y0, x1, y1, CORNERS + 1, CORNERS,
                    Theme.mix(Theme.ACCENT, Theme.ACCENT_HOT, h));
            label(g, font, label, textY, 0xFFFFFFFF, true);
        }
        case LINK -> label(g, font, label, textY,
                Theme.mix(Theme.MUTED, Theme.ACCENT, h), false);
        }
        // Drawn last and 1px outside the chrome, so the focus ring sits on top of every style.
        if (focusVisible())
            Theme.chamferOutline(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1,
                    CORNERS + 1, CORNERS, Theme.TEXT);
    }

    /** Centers the label, but only tracks it when the spaced-out text still fits; a long label
     *  falls back to uppercase with the font's own spacing. */
    private void label(
            GuiGraphicsExtractor g,
            Font font,
            String label,
            int y,
            int color,
            boolean bold) {
        int w = Theme.trackedWidth(font, label, bold);
        // Tracking is kept only when it leaves at least 3px on each side; for example, a 60px
        // button tracks a label up to 54px wide.
        if (w <= width - 6) {
            Theme.tracked(g, font, label, getX() + (width - w) / 2, y, color, bold);
            return;
        }
        // Locale.ROOT keeps the uppercasing the same whatever the user's locale is.
        Component plain = Component.literal(label.toUpperCase(Locale.ROOT));
        if (bold)
            plain = plain.copy().withStyle(ChatFormatting.BOLD);
        // Centred on the width of the styled component, so the bold spacing is counted.
        g.text(font, plain, getX() + (width - font.width(plain)) / 2, y, color, false);
    }
}
