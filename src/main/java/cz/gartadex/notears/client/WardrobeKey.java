package cz.gartadex.notears.client;

import cz.gartadex.notears.client.screen.CosmeticsScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.jspecify.annotations.Nullable;

/**
 * The wardrobe keybind, registered by the client initializer.
 */
public final class WardrobeKey {

    @Nullable
    private static KeyMapping key;

    private WardrobeKey() {
    }

    public static void set(final KeyMapping mapping) {
        key = mapping;
    }

    public static boolean matches(final KeyEvent event) {
        return key != null && key.matches(event);
    }

    /**
     * Opens the wardrobe on a key press when no screen is open and a player exists.
     */
    public static void tick(final Minecraft minecraft) {
        if (key == null) return;
        // Drain queued presses regardless of whether a screen is open, so none linger.
        while (key.consumeClick()) {
            if (minecraft.gui.screen() == null && minecraft.player != null) {
                minecraft.gui.setScreen(new CosmeticsScreen(null));
            }
        }
    }
}
