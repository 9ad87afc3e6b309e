// Host stand-in (Minecraft): the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }
}
