package cz.gartadex.notears.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jspecify.annotations.Nullable;

/**
 * Access to the graphics extractor's scissor stack and GUI render state, used by custom GUI
 * rendering.
 */
public final class GuiAccess {

    private GuiAccess() {
    }

    /**
     * The current scissor rectangle, or {@code null} when no scissor is active.
     */
    @Nullable
    public static ScreenRectangle scissor(final GuiGraphicsExtractor g) {
        return g.scissorStack.peek();
    }

    public static void add(final GuiGraphicsExtractor g, final GuiElementRenderState element) {
        g.guiRenderState.addGuiElement(element);
    }

    public static void add(final GuiGraphicsExtractor g, final PictureInPictureRenderState picture) {
        g.guiRenderState.addPicturesInPictureState(picture);
    }
}
