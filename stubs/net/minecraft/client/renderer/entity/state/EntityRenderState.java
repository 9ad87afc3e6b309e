// Host stand-in (Minecraft): what a renderer copied from an entity for one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public int id;
    public float ageInTicks;
    public boolean isInvisible;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int lightCoords;
    public int outlineColor;
    /** Shadows are not drawn; a plain holder. */
    public final List<Object> shadowPieces = new ArrayList<>();
}
