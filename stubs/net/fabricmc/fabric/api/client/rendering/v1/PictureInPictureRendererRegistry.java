// Host stand-in (Fabric API): factories for GUI picture-in-picture renderers, made at client start.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

public final class PictureInPictureRendererRegistry {
    public static final List<Factory> FACTORIES = new CopyOnWriteArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Minecraft context);
    }

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }
}
