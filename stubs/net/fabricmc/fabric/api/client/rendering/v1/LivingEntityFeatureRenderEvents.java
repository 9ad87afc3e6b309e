// Host stand-in (Fabric API): asked by the avatar renderer before it submits a cape.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class LivingEntityFeatureRenderEvents {
    public static final Event<AllowCapeRender> ALLOW_CAPE_RENDER = new Event<>();

    private LivingEntityFeatureRenderEvents() {
    }

    @FunctionalInterface
    public interface AllowCapeRender {
        boolean allowCapeRender(AvatarRenderState state);
    }
}
