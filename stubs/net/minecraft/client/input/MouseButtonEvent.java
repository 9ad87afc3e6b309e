// Host stand-in (Minecraft): a mouse button at GUI coordinates, numbered as HID numbers them: 1 the
// primary (left) button, 2 the secondary (right), 3 the middle.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
