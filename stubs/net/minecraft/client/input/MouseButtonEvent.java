// Host stand-in (Minecraft): a mouse button at GUI coordinates; 0 is the left button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
