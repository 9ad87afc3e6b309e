// Host stand-in (Minecraft): an entity renderer with a model and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;

public abstract class LivingEntityRenderer<T extends Entity, S extends EntityRenderState, M>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public List<RenderLayer<S, M>> layers() {
        return layers;
    }

    @SuppressWarnings("unchecked")
    public void addLayer(RenderLayer<?, ?> layer) {
        layers.add((RenderLayer<S, M>) layer);
    }

    /** No entity here is hurt or flashing, so this is always the plain overlay. */
    public static int getOverlayCoords(EntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.NO_OVERLAY;
    }
}
