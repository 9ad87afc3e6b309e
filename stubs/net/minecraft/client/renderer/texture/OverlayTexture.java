// Host stand-in (Minecraft): the packed overlay coordinates of an unhurt entity.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
