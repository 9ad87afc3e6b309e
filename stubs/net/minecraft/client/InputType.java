// Host stand-in (Minecraft): where the last input came from.
package net.minecraft.client;

public enum InputType {
    NONE, MOUSE, KEYBOARD;

    public boolean isKeyboard() {
        return this == KEYBOARD;
    }
}
