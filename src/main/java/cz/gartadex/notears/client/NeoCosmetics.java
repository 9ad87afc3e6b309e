package cz.gartadex.notears.client;

import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.cosmetic.CosmeticData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Looks up the cosmetics to render for an entity. */
public final class NeoCosmetics {
    private NeoCosmetics() {}

    /**
     * The cosmetics to decorate {@code entity} with: the active preview's data if a preview is
     * running, otherwise the cached loadout of a player and {@linkplain CosmeticData#EMPTY nothing}
     * for any other entity. Never null.
     */
    public static CosmeticData of(@Nullable Entity entity) {
        CosmeticsLayer.Preview preview = CosmeticsLayer.activePreview();
        if (preview != null) return preview.data();
        if (entity instanceof Player player) {
            Minecraft client = Minecraft.getInstance();
            boolean local = client.player != null && player.getUUID().equals(client.player.getUUID());
            return ClientCosmetics.get(player.getUUID(), local);
        }
        return CosmeticData.EMPTY;
    }
}
