package cz.gartadex.notears.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** Base for the screen's custom-drawn widgets. */
abstract class UiWidget extends AbstractWidget {

    /** Where the widget sits on the unscrolled page. */
    int contentY;

    /** Outside this rectangle the mouse doesn't count as over the widget. */
    @Nullable
    ScreenRectangle clip;

    /** 0..1, eased towards hover/keyboard focus every frame. */
    protected float hover;

    private long lastFrame;

    UiWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** What the widget actually does. onClick() and Space/Enter both funnel here. */
    protected void activate() {
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        activate();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only active, visible widgets react to the selection keys.
        if (active && visible && event.isSelection()) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            activate();
            return true;
        }
        return false;
    }

    private boolean inClip(double mouseX, double mouseY) {
        return clip == null || clip.containsPoint((int) Math.floor(mouseX), (int) Math.floor(mouseY));
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return super.isMouseOver(mouseX, mouseY) && inClip(mouseX, mouseY);
    }

    /** True when focused and the last input came from the keyboard. */
    protected boolean focusVisible() {
        return isFocused() && Minecraft.getInstance().getLastInputType().isKeyboard();
    }

    protected float animateHover(GuiGraphicsExtractor g) {
        long now = Util.getMillis();
        float dt = lastFrame == 0 ? 1 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        float target = active && (isHovered() || focusVisible()) ? 1 : 0;
        hover += (target - hover) * (1 - (float) Math.exp(-dt * 16));
        handleCursor(g);
        return hover;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
