// Host stand-in (Minecraft): a screen: its children and renderables, focus, dragging with the
// left button (1), Escape to close; key presses and characters go to the focused child.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private @Nullable AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens the screen at the GUI size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Minecraft runs init only on the first call and repositions widgets on later ones; here
        // every call clears and rebuilds them.
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        setFocused(null);
        children.clear();
        renderables.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public @Nullable AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget child : children) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                // Only button 1 starts a drag, matching this stub's left button; Minecraft uses 0.
                dragging = event.button() == 1;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 1 && dragging) {
            dragging = false;
            return focused != null && focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Minecraft closes on GLFW key 256 and only when shouldCloseOnEsc allows it, and it also
        // moves focus with Tab and the arrow keys; here key 41 always closes and focus never moves
        // by key.
        if (event.key() == 41) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The title panorama is not drawn here. */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
    }

    /** The blur is not drawn here. */
    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
    }
}
