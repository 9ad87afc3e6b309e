// Host stand-in (Minecraft): the camera a scene is submitted for; a plain holder.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Quaternionf orientation = new Quaternionf();
}
