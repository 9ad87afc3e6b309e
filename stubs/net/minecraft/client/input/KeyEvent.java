// Host stand-in (Minecraft): a key press. Key numbers are USB HID usage ids; modifiers: shift 1,
// control 2.
package net.minecraft.client.input;

/**
 * Only main Enter and Space count as selection here; Minecraft also counts keypad Enter for
 * selection and confirmation.
 */
public record KeyEvent(int key, int scancode, int modifiers) {
    public int input() {
        return key;
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    private boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }

    /** Enter or Space. */
    public boolean isSelection() {
        return key == 40 || key == 44;
    }

    /** Enter. */
    public boolean isConfirmation() {
        return key == 40;
    }

    public boolean isRight() {
        return key == 79;
    }

    public boolean isLeft() {
        return key == 80;
    }

    public boolean isDown() {
        return key == 81;
    }

    public boolean isUp() {
        return key == 82;
    }

    public boolean isSelectAll() {
        return hasControlDown() && key == 4;
    }

    public boolean isCopy() {
        return hasControlDown() && key == 6;
    }

    public boolean isPaste() {
        return hasControlDown() && key == 25;
    }
}
