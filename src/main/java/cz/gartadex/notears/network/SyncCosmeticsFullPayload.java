/*
 * Carries one player's uuid and worn cosmetics from server to client through CosmeticData's full
 * write and read forms. The encoder writes the uuid first and the data after it. The decoder reads
 * them in that same order, because Java evaluates the constructor arguments left to right.
 */
package cz.gartadex.notears.network;

import cz.gartadex.notears.NotEarsCore;
import cz.gartadex.notears.cosmetic.CosmeticData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client: a player's worn cosmetics, broadcast on change or sent on join.
 */
public record SyncCosmeticsFullPayload(UUID player, CosmeticData data) implements CustomPacketPayload {
    public static final Type<SyncCosmeticsFullPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(NotEarsCore.MOD_ID, NotEarsCore.SYNC_COSMETICS_FULL_CHANNEL));
    public static final StreamCodec<ByteBuf, SyncCosmeticsFullPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, payload.player());
                // writeFull here pairs with readFull in the decoder, so both sides must keep using
                // the full form together.
                payload.data().writeFull(buf);
            },
            buf -> new SyncCosmeticsFullPayload(UUIDUtil.STREAM_CODEC.decode(buf), CosmeticData.readFull(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
