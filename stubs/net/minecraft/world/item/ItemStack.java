// Host stand-in (Minecraft): an item in an equipment slot, by name.
package net.minecraft.world.item;

public record ItemStack(String item) {
    public static final ItemStack EMPTY = new ItemStack("air");

    /**
     * Only air is empty here; Minecraft also treats zero-count stacks as empty.
     */
    public boolean isEmpty() {
        return this.equals(EMPTY);
    }
}
