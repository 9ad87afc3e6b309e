package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.render.Colors;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A saturation/value square above a hue strip. The color is edited as HSV and written back
 *  live through the setter. */
final class UiColorPicker extends UiWidget {
    static final int GAP = 5;
    static final int HUE_HEIGHT = 8;

    private final int padHeight;
    private final IntSupplier rgb;
    private final IntConsumer setter;

    // Hue is undefined for greys and black, so it is only re-read from the color when both
    // saturation and value are above zero; otherwise the last hue is kept.
    private float hue, sat, val;
    /**
     * A masked 24-bit color can never equal -1, so the first sync always loads the color.
     */
    private int shown = -1; // the last color we applied or synced from, to spot outside edits
    private int zone; // the plane or hue strip a drag started on

    UiColorPicker(int x, int y, int width, int padHeight, IntSupplier rgb, IntConsumer setter) {
        // The widget covers the pad, the gap and the hue strip; for example, a pad height of 60
        // gives a total of 73.
        super(x, y, width, padHeight + GAP + HUE_HEIGHT, Component.translatable("notears.custom.picker"));
        this.padHeight = padHeight;
        this.rgb = rgb;
        this.setter = setter;
    }

    /** Picks up a color that was changed from outside the picker. */
    private void sync() {
        // Masking drops the alpha, so a change only to alpha does not count as an outside edit.
        final int c = rgb.getAsInt() & 0xFFFFFF;
        if (c == shown)
            return;
        final float[] hsv = Colors.toHsv(c);
        if (hsv[1] > 0.002F && hsv[2] > 0.002F)
            hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        shown = c;
    }

    private void apply() {
        // Masked before it is stored and sent, so it matches what sync compares against.
        final int c = Mth.hsvToRgb(hue, sat, val) & 0xFFFFFF;
        shown = c;
        setter.accept(c);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Syncing first makes a press start from the color as it is now, not from stale HSV
        // values.
        sync();
        // The split is in the middle of the gap. With a pad height of 60 and a GAP of 5, a press
        // above getY() + 62.5 edits the plane.
        zone = event.y() < getY() + padHeight + GAP / 2.0 ? 1 : 2; // which track the press lands on
        pick(event.x(), event.y());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        // Zone 0 means no press started on this widget, so drags are ignored.
        if (zone != 0)
            pick(event.x(), event.y());
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        zone = 0;
    }

    private void pick(double mouseX, double mouseY) {
        // Dividing by width - 1 maps the first and last columns exactly to 0 and 1, which matches
        // where the markers are drawn; for example, at width 101 column 50 gives 0.5.
        float fx = (float) Mth.clamp((mouseX - getX()) / (width - 1.0), 0, 1);
        if (zone == 1) {
            sat = fx;
            // Value is inverted: the top row is full brightness.
            val = 1 - (float) Mth.clamp((mouseY - getY()) / (padHeight - 1.0), 0, 1);
        } else
            hue = Math.min(fx, 0.999F); // 1 wraps back onto 0, losing the dragged-to-the-end hue
        apply();
    }

    @Override
    public void playDownSound(SoundManager handler) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        sync();
        // Left and right change the hue, and up and down change the value. Saturation has no key,
        // and any other key returns false so it passes on.
        final float step = event.hasShiftDown() ? 0.1F : 0.02F;
        if (event.isLeft())
            hue = (hue - step + 1) % 1;
        else if (event.isRight())
            hue = (hue + step) % 1;
        else if (event.isUp())
            val = Mth.clamp(val + step, 0, 1);
        else if (event.isDown())
            val = Mth.clamp(val - step, 0, 1);
        else
            return false;
        apply();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float a) {
        final float h = animateHover(g);
        sync();
        final int x0 = getX(), x1 = x0 + width;
        final int py0 = getY(), py1 = py0 + padHeight;
        final int hy0 = py1 + GAP, hy1 = hy0 + HUE_HEIGHT;
        final int edge = Theme.mix(Theme.EDGE, Theme.EDGE_HOVER, h);

        // The SV plane: white to the pure hue across, then fading to black downward.
        Theme.hGradient(g, x0, py0, x1, py1, 0xFFFFFFFF, Colors.hsv(hue, 1, 1)); // saturation
        // Drawn over the saturation gradient, darkening toward the bottom.
        g.fillGradient(x0, py0, x1, py1, 0x00000000, 0xFF000000); // value
        Theme.chamferOutline(g, x0 - 1, py0 - 1, x1 + 1, py1 + 1, 0, 0, edge);
        // The hue strip, drawn as six gradient segments around the color wheel.
        for (int i = 0; i < 6; i++) {
            // Integer division makes neighbouring segments share an edge with no gap; at width 100
            // the edges fall at 0, 16, 33, 50, 66, 83 and 100.
            final int sx0 = x0 + width * i / 6, sx1 = x0 + width * (i + 1) / 6;
            Theme.hGradient(g, sx0, hy0, sx1, hy1,
                    Colors.hsv(i / 6F, 1, 1), Colors.hsv((i + 1) / 6F, 1, 1));
        }
        Theme.chamferOutline(g, x0 - 1, hy0 - 1, x1 + 1, hy1 + 1, 0, 0, edge);

        // Two thin rings: black outside, white inside, so the picker reads on every color.
        final int cx = x0 + Math.round(sat * (width - 1));
        final int cy = py0 + Math.round((1 - val) * (padHeight - 1));
        Theme.chamferOutline(g, cx - 3, cy - 3, cx + 4, cy + 4, 0, 0, 0xFF000000);
        Theme.chamferOutline(g, cx - 2, cy - 2, cx + 3, cy + 3, 0, 0, 0xFFFFFFFF);
        // The centre shows the last applied or synced color.
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFF000000 | shown);
        final int hx = x0 + Math.round(hue * (width - 1));
        g.fill(hx - 2, hy0 - 2, hx + 3, hy1 + 2, 0xFF000000);
        g.fill(hx - 1, hy0 - 1, hx + 2, hy1 + 1, 0xFFFFFFFF);
        g.fill(hx, hy0, hx + 1, hy1, Colors.hsv(hue, 1, 1));

        if (focusVisible())
            Theme.chamferOutline(g, x0 - 3, py0 - 3, x1 + 3, hy1 + 3, 0, 0, Theme.TEXT);
    }
}
