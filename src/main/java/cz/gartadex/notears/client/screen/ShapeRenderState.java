package cz.gartadex.notears.client.screen;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * The quads a {@link Theme} shape collected, as one GUI element: each corner put through the pose
 * it was drawn under, with its own colour.
 *
 * @param xy     the corners' x and y, four corners a quad
 * @param colors one colour a corner
 */
record ShapeRenderState(Matrix3x2f pose, float[] xy, int[] colors,
        @Nullable ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {

    @Override
    public void buildVertices(VertexConsumer consumer) {
        Vector2f corner = new Vector2f();
        for (int i = 0; i < colors.length; i++) {
            pose.transformPosition(xy[i * 2], xy[i * 2 + 1], corner);
            consumer.addVertex(corner.x, corner.y, 0F).setColor(colors[i]);
        }
    }
}
