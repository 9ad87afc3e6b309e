/*
 * Tells clients whether a given player is flying, encoded as the player's uuid followed by one
 * boolean. The decoder reads them back in that order, because Java evaluates the constructor
 * arguments left to right.
 */
package cz.gartadex.notears.network;

import cz.gartadex.notears.NotEarsCore;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client: whether a player is currently flying.
 */
public record SyncFlightPayload(UUID player, boolean flying) implements CustomPacketPayload {
    public static final Type<SyncFlightPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(NotEarsCore.MOD_ID, NotEarsCore.SYNC_FLIGHT_CHANNEL));
    public static final StreamCodec<ByteBuf, SyncFlightPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, payload.player());
                // Netty's writeBoolean stores the flag as a single byte, which readBoolean reads
                // back.
                buf.writeBoolean(payload.flying());
            },
            buf -> new SyncFlightPayload(UUIDUtil.STREAM_CODEC.decode(buf), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
