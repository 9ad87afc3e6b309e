// Host stand-in (Minecraft): mouse presses, drags, releases and wheel turns at GUI coordinates,
// routed to the open screen. The last position is where frames take the hover from.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    private Screen at(double mouseX, double mouseY) {
        minecraft.setLastInputType(InputType.MOUSE);
        x = mouseX;
        y = mouseY;
        return minecraft.gui.screen();
    }

    public void press(double mouseX, double mouseY, int button) {
        Screen screen = at(mouseX, mouseY);
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
        }
    }

    /** Moves with the button held from the last position to this one. */
    public void drag(double mouseX, double mouseY, int button) {
        double dx = mouseX - x;
        double dy = mouseY - y;
        Screen screen = at(mouseX, mouseY);
        if (screen != null) {
            screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, button), dx, dy);
        }
    }

    public void release(double mouseX, double mouseY, int button) {
        Screen screen = at(mouseX, mouseY);
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button));
        }
    }

    public void scroll(double mouseX, double mouseY, double amount) {
        Screen screen = at(mouseX, mouseY);
        if (screen != null) {
            screen.mouseScrolled(mouseX, mouseY, 0, amount);
        }
    }
}
