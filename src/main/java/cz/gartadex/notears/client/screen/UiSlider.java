/*
 * Draws and drives a horizontal slider over the integer range min..max. It reads the current value
 * through the supplier on every frame and writes changes through the setter, so the widget holds
 * no value of its own. Mouse clicks, drags and arrow keys all turn into a target value that set()
 * clamps and forwards only when it differs. Each frame renders the label on the left, the track
 * between labelWidth and the value column on the right, and a highlighted span from the default
 * value to the current value.
 */
package cz.gartadex.notears.client.screen;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class UiSlider extends UiWidget {

    static final int HEIGHT = 14;
    /**
     * Pixels kept free at the right edge for the formatted value text; the track stops this far
     * from the right edge.
     */
    private static final int VALUE_WIDTH = 44;

    private final int labelWidth;
    private final int min, max, defaultValue;
    private final IntSupplier value;
    private final IntConsumer setter;
    private final IntFunction<String> format;

    UiSlider(int x, int y, int width, int labelWidth, Component label,
            int min, int max, int defaultValue,
            IntSupplier value, IntConsumer setter, IntFunction<String> format) {
        super(x, y, width, HEIGHT, label);
        this.labelWidth = labelWidth;
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.value = value;
        this.setter = setter;
        this.format = format;
    }

    private int trackX0() {
        return getX() + labelWidth;
    }

    private int trackX1() {
        return getX() + width - VALUE_WIDTH;
    }

    /**
     * Maps a value linearly onto the track. With min 0, max 100 and a track from 50 to 150, v = 25
     * gives 50 + round(0.25 * 100) = 75.
     */
    private int knobX(int v) {
        return trackX0() + Math.round((float) (v - min) / (max - min) * (trackX1() - trackX0()));
    }

    /**
     * The inverse of knobX. The clamp pins presses left or right of the track to min or max, so
     * with the track above, mouseX 110 gives t = 0.6 and set(60).
     */
    private void setFromMouse(double mouseX) {
        double t = Mth.clamp((mouseX - trackX0()) / (trackX1() - trackX0()), 0, 1);
        set(min + (int) Math.round(t * (max - min)));
    }

    /**
     * Every input path ends here. The setter is called only when the clamped value actually
     * changes, so repeated drag events at the same position fire no callbacks.
     */
    private void set(int v) {
        v = Mth.clamp(v, min, max);
        if (v != value.getAsInt()) {
            setter.accept(v);
        }
    }

    /**
     * Overrides the base class, which would call activate(); a press jumps the value straight to
     * the pointer.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setFromMouse(event.x());
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Silent: the slider plays no click sound.
    }

    /**
     * Replaces the base selection-key handling, so Space and Enter do nothing here. Shift makes
     * each press a step of 5. The key is consumed even at a bound, where set() clamps the value
     * and makes no change.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int step = event.hasShiftDown() ? 5 : 1;
        if (event.isLeft() || event.isDown()) {
            set(value.getAsInt() - step);
            return true;
        }
        if (event.isRight() || event.isUp()) {
            set(value.getAsInt() + step);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        float h = animateHover(g);
        Font font = Minecraft.getInstance().font;
        int v = value.getAsInt();
        int y0 = getY();
        int cy = y0 + height / 2;

        // The label's vertical offset centres an 8-pixel-tall line in the 14-pixel height.
        Theme.tracked(g, font, getMessage().getString(), getX(), y0 + (height - 8) / 2,
                Theme.mix(Theme.MUTED, Theme.TEXT, h), false);

        int tx0 = trackX0(), tx1 = trackX1();
        g.fill(tx0, cy - 1, tx1, cy + 1, Theme.TRACK);

        // The accent span between the knob and the default position shows how far the value has
        // moved away from its default.
        int kx = knobX(v), dx = knobX(defaultValue);
        if (kx != dx) {
            g.fill(Math.min(kx, dx), cy - 1, Math.max(kx, dx), cy + 1, Theme.ACCENT);
        }
        // Default value marker.
        g.fill(dx, cy - 3, dx + 1, cy + 3, kx == dx ? Theme.EDGE_HOVER : Theme.ACCENT);
        // The glow fades in with hover, but keyboard focus forces it to full strength.
        if (h > 0.01f || focusVisible()) {
            Theme.glow(g, kx - 1, cy - 5, kx + 2, cy + 5, 0, 0, Theme.ACCENT,
                    Math.max(h, focusVisible() ? 1f : 0));
        }
        // The knob is 3 pixels wide, one column left and one right of kx.
        g.fill(kx - 1, cy - 5, kx + 2, cy + 5, Theme.mix(0xFFFFFFFF, Theme.ACCENT_HOT, h * 0.5f));

        String text = format.apply(v);
        // The value text is right-aligned to the widget's right edge and is dimmed while it equals
        // the default.
        Theme.text(g, font, Component.literal(text), getX() + width - font.width(text),
                y0 + (height - 8) / 2, v == defaultValue ? Theme.DIM : Theme.TEXT);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
                Component.empty().append(getMessage())
                        .append(": " + format.apply(value.getAsInt())));
    }
}
