// Host stand-in (Minecraft): how geometry is drawn: a named pipeline over a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
