// Host stand-in (Minecraft): a player: abilities, pose flags, walk animation and worn armour.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class Player extends Entity {
    private final Abilities abilities = new Abilities();
    public final String name;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    /**
     * These are plain flags here; in the game they come from synced entity data.
     */
    public boolean crouching;
    public boolean fallFlying;
    public boolean swimming;
    public ItemStack head = ItemStack.EMPTY;
    public ItemStack chest = ItemStack.EMPTY;
    public ItemStack legs = ItemStack.EMPTY;

    public Player(UUID uuid, String name) {
        super(uuid);
        this.name = name;
    }

    public Abilities getAbilities() {
        return abilities;
    }
}
