// Host stand-in (Minecraft): takes what a frame submits. Custom geometry runs at once into a
// recording buffer kept per render type; models are recorded by name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
    private final List<String> models = new ArrayList<>();

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), buffers.computeIfAbsent(type, t -> new BufferBuilder()));
    }

    public void submitModel(String name) {
        models.add(name);
    }

    public Map<RenderType, BufferBuilder> buffers() {
        return buffers;
    }

    public List<String> models() {
        return models;
    }

    /** Vertices submitted under the render type of this name, over every texture. */
    public int vertexCount(String renderType) {
        return buffers.entrySet().stream().filter(e -> e.getKey().name().equals(renderType))
                .mapToInt(e -> e.getValue().vertices().size()).sum();
    }
}
