package cz.gartadex.notears.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.gartadex.notears.NotEars;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A {@link Mesh} streaming into Minecraft's {@link MultiBufferSource}, one pass per render type. */
public final class MeshPasses {
    public static final ResourceLocation TEXTURE = NotEars.id("textures/cosmetic/fur.png");

    /** Emissive render type over the same texture, with translucent blending. */
    private static final RenderType GLOW =
            RenderType.EYES.apply(TEXTURE, RenderStateShard.TRANSLUCENT_TRANSPARENCY);

    private static final Mesh MESH = new Mesh();
    private static final BufferSink SINK = new BufferSink();

    private MeshPasses() {
    }

    /**
     * Assemble {@code geometry} and draw it into {@code buffers}: the solid pass always, the
     * translucent pass only when {@code translucent} asks for it, the glowing pass only when
     * {@code glow} does. Each pass runs {@code geometry} again with the matching material.
     */
    public static void draw(PoseStack.Pose pose, MultiBufferSource buffers, int light, int overlay,
                            boolean translucent, boolean glow, Consumer<Mesh> geometry) {
        pass(pose, buffers.getBuffer(RenderType.entityCutout(TEXTURE)), light, overlay, Mesh.Material.SOLID, geometry);
        if (translucent) {
            pass(pose, buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), light, overlay, Mesh.Material.TRANSLUCENT, geometry);
        }
        if (glow) {
            pass(pose, buffers.getBuffer(GLOW), light, overlay, Mesh.Material.GLOW, geometry);
        }
    }

    private static void pass(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay,
                             Mesh.Material material, Consumer<Mesh> geometry) {
        SINK.buffer = buffer;
        SINK.light = light;
        SINK.overlay = overlay;
        geometry.accept(MESH.begin(pose.pose(), pose.normal(), SINK, material));
        SINK.buffer = null;
    }

    /** Writes finished vertices, with the current overlay and light, into one {@link VertexConsumer}. */
    private static final class BufferSink implements Mesh.Sink {
        VertexConsumer buffer;
        int light;
        int overlay;

        @Override
        public void vertex(float x, float y, float z, int argb, float u, float v, float nx, float ny, float nz) {
            buffer.addVertex(x, y, z).setColor(argb).setUv(u, v)
                    .setOverlay(this.overlay).setLight(this.light).setNormal(nx, ny, nz);
        }
    }
}
