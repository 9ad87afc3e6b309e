// Host stand-in (Minecraft): the open screen, opened at the GUI size, and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private @Nullable Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** The old screen's {@code removed()}, then the new one's init at the GUI size. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) {
            old.removed();
        }
        if (next != null) {
            var window = minecraft.gameRenderer.gameRenderState().windowRenderState;
            next.init(minecraft, window.guiWidth, window.guiHeight);
        }
        System.out.println("[host] screen: " + (next == null ? "none" : next.getClass().getSimpleName()));
    }

    /** The in-game HUD; subtitles are not drawn here. */
    public static final class Hud {
        public void extractDeferredSubtitles() {
        }
    }
}
