// Host stand-in (Minecraft): a player's render state: rotations, walk animation, pose flags,
// worn armour and scale.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class AvatarRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public float scale = 1f;
}
