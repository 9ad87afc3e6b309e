// Host stand-in (Minecraft): a rectangle in GUI coordinates.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Keeps x and y as its own ints, whereas the game's record holds a ScreenPosition together with
 * the width and height.
 */
public record ScreenRectangle(int x, int y, int width, int height) {
    public static ScreenRectangle empty() {
        return new ScreenRectangle(0, 0, 0, 0);
    }

    public boolean containsPoint(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** The overlap of the two, or {@code null} where they do not overlap. */
    public @Nullable ScreenRectangle intersection(ScreenRectangle other) {
        int x0 = Math.max(x, other.x);
        int y0 = Math.max(y, other.y);
        int x1 = Math.min(x + width, other.x + other.width);
        int y1 = Math.min(y + height, other.y + other.height);
        return x1 <= x0 || y1 <= y0 ? null : new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /** The smallest rectangle holding this one's corners put through the pose. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc pose) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        Vector2f corner = new Vector2f();
        for (int i = 0; i < 4; i++) {
            pose.transformPosition((i & 1) == 0 ? x : x + width, (i & 2) == 0 ? y : y + height, corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int x0 = (int) Math.floor(minX);
        int y0 = (int) Math.floor(minY);
        return new ScreenRectangle(x0, y0, (int) Math.ceil(maxX) - x0, (int) Math.ceil(maxY) - y0);
    }
}
