package cz.gartadex.notears.client.render;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import cz.gartadex.notears.client.GuiAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Draws an entity model inside a GUI rect via vanilla's picture-in-picture
 * renderer, with UI entity lighting and the cosmetics preview active
 * while it is submitted.
 */
public final class PlayerPreview {
    /** Half-range of the orthographic projection's depth. */
    private static final float DEPTH = 10000f;

    private PlayerPreview() {
    }

    /**
     * Queue a preview render. x0..y1 is the GUI-space rect;
     * {@code translation} and then {@code rotation} are applied to the
     * pose before the entity is submitted. {@code cameraAngle}, when
     * non-null, sets the orientation of the render camera.
     */
    public static void render(GuiGraphicsExtractor g, EntityRenderState renderState,
                              CosmeticsLayer.Preview preview, float scale,
                              Vector3fc translation, Quaternionfc rotation, @Nullable Quaternionfc cameraAngle,
                              int x0, int y0, int x1, int y1) {
        // Full-bright so the preview reads consistently.
        renderState.lightCoords = 15728880;
        ScreenRectangle scissor = GuiAccess.scissor(g);
        GuiAccess.add(g, new State(renderState, preview, translation, rotation, cameraAngle,
            x0, y0, x1, y1, scale, scissor,
            PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissor)));
    }

    /** Immutable per-call parameters captured for the renderer. */
    public record State(EntityRenderState renderState, CosmeticsLayer.Preview preview, Vector3fc translation,
                        Quaternionfc rotation, @Nullable Quaternionfc cameraAngle,
                        int x0, int y0, int x1, int y1, float scale,
                        @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
        implements PictureInPictureRenderState {
    }

    /** Renders a {@link State} into its picture-in-picture texture. */
    public static final class Renderer extends PictureInPictureRenderer<State> {
        private final Projection projection = new Projection();
        private final ProjectionMatrixBuffer projectionBuffer = new ProjectionMatrixBuffer("PIP - notears preview");

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(State state, PoseStack pose, SubmitNodeCollector collector) {
            Minecraft minecraft = Minecraft.getInstance();
            int guiScale = minecraft.gameRenderer.gameRenderState().windowRenderState.guiScale;
            float near = -DEPTH;
            float far = DEPTH;
            float width = (state.x1() - state.x0()) * guiScale;
            float height = (state.y1() - state.y0()) * guiScale;
            this.projection.setupOrtho(near, far, width, height, true);
            RenderSystem.setProjectionMatrix(
                this.projectionBuffer.getBuffer(this.projection), ProjectionType.ORTHOGRAPHIC
            );
            minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);

            Vector3fc translation = state.translation();
            pose.translate(translation.x(), translation.y(), translation.z());
            pose.rotateAround(state.rotation(), 0f, 0f, 0f);

            CameraRenderState camera = new CameraRenderState();
            if (state.cameraAngle() != null) {
                // Camera orientation is the conjugate of the given angle, turned 180° around Y.
                camera.orientation = state.cameraAngle().conjugate(new Quaternionf()).rotateY(3.1415927f);
            }
            // The cosmetics layer reads the active preview while the entity is submitted.
            CosmeticsLayer.setActivePreview(state.preview());
            try {
                minecraft.getEntityRenderDispatcher()
                    .submit(state.renderState(), camera, 0d, 0d, 0d, pose, collector);
            } finally {
                CosmeticsLayer.setActivePreview(null);
            }
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            return height / 2f; // centred vertically
        }

        @Override
        protected String getTextureLabel() {
            return "notears preview";
        }

        @Override
        public void close() {
            super.close();
            this.projectionBuffer.close();
        }
    }
}
