// Host stand-in (Minecraft): sounds are not played; a plain holder.
package net.minecraft.client.sounds;

public class SoundManager {
}
