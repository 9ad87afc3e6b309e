package cz.gartadex.notears.client;

import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.cosmetic.CosmeticData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Resolves which {@link CosmeticData} should be applied to a given player.
 *
 * <p>The local player's own selection is used for themselves. Other players use
 * data that was synced by the server; players without synced data render no
 * cosmetics.
 */
public final class PlayerCosmetics {

    private PlayerCosmetics() {
    }

    /**
     * By entity.
     */
    public static CosmeticData of(@Nullable final Entity entity) {
        // An active GUI preview takes precedence over the player's own data.
        final var preview = CosmeticsLayer.activePreview();
        if (preview != null) return preview.data();
        if (entity instanceof final Player player) {
            final var minecraft = Minecraft.getInstance();
            final var localPlayer = minecraft.player;
            final boolean isLocal = localPlayer != null && player.getUUID().equals(localPlayer.getUUID());
            return ClientCosmetics.get(player.getUUID(), isLocal);
        }
        return CosmeticData.EMPTY;
    }

    /**
     * By render state carrying the entity id.
     */
    public static CosmeticData of(final AvatarRenderState state) {
        final var preview = CosmeticsLayer.activePreview();
        if (preview != null) return preview.data();
        final var minecraft = Minecraft.getInstance();
        return of(minecraft.level != null ? minecraft.level.getEntity(state.id) : null);
    }
}
