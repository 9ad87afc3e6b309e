// Host stand-in (Minecraft): routes key presses and typed characters as the game does, and holds
// the clipboard.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /** To the open screen, else a click on the key mappings bound to the key. */
    public void keyPress(int key, int modifiers) {
        minecraft.setLastInputType(InputType.KEYBOARD);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers));
        } else {
            KeyMapping.click(key);
        }
    }

    public void charTyped(int codepoint) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.charTyped(new CharacterEvent(codepoint));
        }
    }
}
