/*
 * Draws a labelled on/off switch whose state lives outside the widget. The value supplier is read
 * each frame, and activation runs the flip callback, which is expected to change what that
 * supplier returns. The knob position is eased separately from the hover level, so the switch
 * slides smoothly towards the current state whether the change came from this widget or elsewhere.
 */
package cz.gartadex.notears.client.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

final class UiToggle extends UiWidget {

    static final int HEIGHT = 14;
    private static final int SWITCH_W = 16;

    private final BooleanSupplier value;
    private final Runnable flip;
    /**
     * Animated knob position from 0 (off) to 1 (on). The value -1 marks "not yet drawn" so the
     * first frame can snap to the real state.
     */
    private float knob = -1;
    private long lastFrame;

    UiToggle(int x, int y, Component label, BooleanSupplier value, Runnable flip) {
        super(x, y, preferredWidth(label), HEIGHT, label);
        this.value = value;
        this.flip = flip;
    }

    /**
     * The width is the label's tracked width, plus the 16-pixel switch, plus 18 pixels of padding:
     * 6 on the left, 6 on the right and a gap between label and switch.
     */
    static int preferredWidth(Component label) {
        Font font = Minecraft.getInstance().font;
        return Theme.trackedWidth(font, label.getString(), false) + SWITCH_W + 18;
    }

    @Override
    protected void activate() {
        flip.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        float h = animateHover(g);
        boolean on = value.getAsBoolean();

        long now = Util.getMillis();
        // Frame time is capped at 0.1 s, so a stall moves the knob at most about 86% of the way in
        // one frame. At 60 fps each frame covers about 28% of the remaining distance.
        float dt = lastFrame == 0 ? 1 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // Snapping on first draw stops an already-on toggle from visibly sliding into place when
        // the screen opens.
        if (knob < 0) {
            knob = on ? 1 : 0;
        }
        knob += ((on ? 1f : 0f) - knob) * (1 - (float) Math.exp(-dt * 20));

        Font font = Minecraft.getInstance().font;
        int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;

        Theme.chamfer(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT, 0xEE0F0E13);
        Theme.chamferOutline(g, x0, y0, x1, y1, 3, Theme.BOTTOM_RIGHT, Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h));

        // The label brightens with hover or with the knob's position, so an "on" toggle reads as
        // highlighted even without the pointer over it.
        Theme.tracked(g, font, getMessage().getString(), x0 + 6, y0 + (height - 8) / 2,
                Theme.mix(Theme.MUTED, Theme.TEXT, Math.max(h, knob)), false);

        int sx1 = x1 - 6, sx0 = sx1 - SWITCH_W;
        int sy0 = y0 + (height - 8) / 2, sy1 = sy0 + 8;
        if (knob > 0.01f) {
            Theme.glow(g, sx0, sy0, sx1, sy1, 0, 0, Theme.ACCENT, knob * 0.8f);
        }
        g.fill(sx0, sy0, sx1, sy1, Theme.mix(Theme.TRACK, Theme.ACCENT, knob));
        // The 6-pixel knob moves from sx0 + 1 to sx0 + 9, which keeps a 1-pixel margin at both
        // ends of the 16-pixel track.
        int kx = sx0 + 1 + Math.round(knob * (SWITCH_W - 8));
        g.fill(kx, sy0 + 1, kx + 6, sy1 - 1, Theme.mix(Theme.MUTED, 0xFFFFFFFF, knob));

        if (focusVisible()) {
            Theme.chamferOutline(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, 4, Theme.BOTTOM_RIGHT, Theme.TEXT);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the label followed by the standard On or Off text, based on the current value.
        output.add(NarratedElementType.TITLE,
                Component.empty().append(getMessage()).append(": ")
                        .append(value.getAsBoolean() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF));
    }
}
