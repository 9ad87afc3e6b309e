// Host stand-in (Minecraft): draws one kind of picture-in-picture state. Nothing is rasterised:
// the pose is placed as the texture would be and the submitted vertices are recorded.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    protected abstract String getTextureLabel();

    @Override
    public void close() {
    }

    /** Draws the state into a texture of its size at the GUI scale; returns what was submitted. */
    public SubmitNodeCollector prepare(PictureInPictureRenderState state, int guiScale) {
        int width = (state.x1() - state.x0()) * guiScale;
        int height = (state.y1() - state.y0()) * guiScale;
        PoseStack pose = new PoseStack();
        pose.translate(width / 2f, getTranslateY(height, guiScale), 0f);
        float scale = guiScale * state.scale();
        pose.scale(scale, scale, -scale);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderToTexture(getRenderStateClass().cast(state), pose, collector);
        return collector;
    }
}
