// Host stand-in (Minecraft): a player's abilities; only flight is used.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
