// Host stand-in (Minecraft): collects what a screen draws in one GUI frame (fills, gradients,
// texts, elements, picture-in-picture states) under a pose stack and a scissor stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    public final ScissorStack scissorStack = new ScissorStack();
    public final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Corners are used as given, while Minecraft's fill swaps reversed corners first, so here x1 <
     * x0 gives a negative width.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        fillGradient(x0, y0, x1, y1, color, color);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        Matrix3x2f at = new Matrix3x2f(pose);
        ScreenRectangle bounds = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(at);
        guiRenderState.addGuiElement(new Gradient(at, x0, y0, x1, y1, top, bottom, scissorStack.peek(), bounds));
    }

    /** A rectangle shaded from its top colour to its bottom one. */
    private record Gradient(Matrix3x2f pose, int x0, int y0, int x1, int y1, int top, int bottom,
                            @Nullable ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            Vector2f corner = new Vector2f();
            int[][] corners = {{x0, y0, top}, {x0, y1, bottom}, {x1, y1, bottom}, {x1, y0, top}};
            for (int[] c : corners) {
                pose.transformPosition(c[0], c[1], corner);
                consumer.addVertex(corner.x, corner.y, 0f).setColor(c[2]);
            }
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    /**
     * Only the string, its pose-mapped top-left rounded to whole pixels, and the colour are
     * recorded; font and shadow are ignored, whereas Minecraft lays out glyphs and draws a shadow
     * when asked.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        guiRenderState.texts.add(new GuiRenderState.Text(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    /** Nested scissor rectangles, each cut to the one around it. */
    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        void push(ScreenRectangle rect) {
            ScreenRectangle outer = stack.peek();
            ScreenRectangle cut = outer == null ? rect : outer.intersection(rect);
            stack.push(cut == null ? ScreenRectangle.empty() : cut);
        }

        void pop() {
            stack.pop();
        }

        public @Nullable ScreenRectangle peek() {
            return stack.peek();
        }
    }
}
