package cz.gartadex.notears.network;

import cz.gartadex.notears.NotEarsCore;
import cz.gartadex.notears.cosmetic.CosmeticData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client to server: the sender's worn cosmetics. The server applies it to the
 * sending player, so no uuid field is carried.
 */
public record SetCosmeticsFullPayload(CosmeticData data) implements CustomPacketPayload {
    /**
     * This channel is kept apart from SetCosmeticsPayload. Both carry a CosmeticData, so only the
     * id tells the receiver to decode with readFull.
     */
    public static final Type<SetCosmeticsFullPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(NotEarsCore.MOD_ID, NotEarsCore.SET_COSMETICS_FULL_CHANNEL));
    /**
     * writeFull must stay paired with readFull. Using the plain write/read pair on one side only
     * would misparse the buffer.
     */
    public static final StreamCodec<ByteBuf, SetCosmeticsFullPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.data().writeFull(buf),
            buf -> new SetCosmeticsFullPayload(CosmeticData.readFull(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
