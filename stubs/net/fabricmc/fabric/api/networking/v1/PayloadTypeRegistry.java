// Host stand-in (Fabric API): keeps each payload type's codec, one registry a direction. Every
// payload sent is encoded with its codec into a netty buffer and decoded back from those bytes.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<? super ByteBuf, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * This returns nothing, whereas Fabric's register returns the type paired with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type registered twice: " + type.id());
        }
    }

    /**
     * Neither codecs() nor transfer below exists in Fabric's class.
     */
    public Map<Identifier, StreamCodec<? super ByteBuf, ?>> codecs() {
        return codecs;
    }

    /** The payload as the other side reads it: written to bytes with its codec and read back. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload transfer(CustomPacketPayload payload) {
        var codec = (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalStateException("No codec registered for " + payload.type().id());
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            codec.encode(buf, payload);
            CustomPacketPayload read = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left unread in " + payload.type().id());
            }
            return read;
        } finally {
            buf.release();
        }
    }
}
