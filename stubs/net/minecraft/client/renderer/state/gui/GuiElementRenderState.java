// Host stand-in (Minecraft): one element of a GUI frame; it writes its own vertices.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jspecify.annotations.Nullable;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);

    @Nullable ScreenRectangle scissorArea();

    @Nullable ScreenRectangle bounds();
}
