// Host stand-in (Minecraft): what one GUI frame drew, readable afterwards: its elements, its
// texts with their positions, and its picture-in-picture states.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    public final List<GuiElementRenderState> elements = new ArrayList<>();
    public final List<PictureInPictureRenderState> pictures = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public record Text(String text, int x, int y, int color) {
    }

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    public void addPicturesInPictureState(PictureInPictureRenderState picture) {
        pictures.add(picture);
    }
}
