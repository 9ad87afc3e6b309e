package cz.gartadex.notears.client;

import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.cosmetic.CosmeticData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Cosmetic resolution on the Fabric client. Every player is served from {@link ClientCosmetics}
 * using their own UUID; anything that is not a player has no cosmetics.
 *
 * <p>For render states, a preview attached under {@link CosmeticsLayer#PREVIEW} takes precedence
 * over the cosmetics of the entity the state was extracted from.
 */
public final class FabricCosmetics {

    private FabricCosmetics() {}

    public static CosmeticData of(@Nullable Entity entity) {
        if (entity instanceof Player player) {
            Minecraft minecraft = Minecraft.getInstance();
            boolean local = minecraft.player != null && player.getUUID().equals(minecraft.player.getUUID());
            return ClientCosmetics.get(player.getUUID(), local);
        }
        return CosmeticData.EMPTY;
    }

    public static CosmeticData of(AvatarRenderState state) {
        CosmeticsLayer.Preview preview = state.getData(CosmeticsLayer.PREVIEW);
        if (preview != null) {
            return preview.data();
        }
        Minecraft minecraft = Minecraft.getInstance();
        return of(minecraft.level != null ? minecraft.level.getEntity(state.id) : null);
    }
}
