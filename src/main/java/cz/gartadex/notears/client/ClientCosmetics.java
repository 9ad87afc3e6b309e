package cz.gartadex.notears.client;

import cz.gartadex.notears.cosmetic.CosmeticData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Client-side cosmetic state: the local player's own selection, which is sent to the server, and
 * the selections and flight state of other players as synced by the server.
 */
public final class ClientCosmetics {

    private ClientCosmetics() {
    }

    private static volatile CosmeticData local = CosmeticData.EMPTY;
    private static final Map<UUID, CosmeticData> REMOTE = new ConcurrentHashMap<>();
    /** Players currently flying. */
    private static final Set<UUID> REMOTE_FLYING = ConcurrentHashMap.newKeySet();

    private static Consumer<CosmeticData> sender = data -> {
    };

    /**
     * Registered by the client initializer to actually push the selection to the server.
     */
    public static void setSender(final Consumer<CosmeticData> sender) {
        ClientCosmetics.sender = sender;
    }

    public static CosmeticData local() {
        return local;
    }

    /**
     * @param commit {@code true} to persist to config and send to the server now; {@code false}
     *               to only update the in-memory selection.
     */
    public static void setLocal(final CosmeticData data, final boolean commit) {
        local = data;
        if (commit) {
            ClientConfig.save(data);
            sendToServer();
        }
    }

    /**
     * Push the current local selection to the server through the registered sender.
     */
    public static void sendToServer() {
        sender.accept(local);
    }

    public static void putRemote(final UUID player, final CosmeticData data) {
        if (data.isEmpty()) {
            REMOTE.remove(player);
        } else {
            REMOTE.put(player, data);
        }
    }

    public static void setRemoteFlying(final UUID player, final boolean flying) {
        if (flying) {
            REMOTE_FLYING.add(player);
        } else {
            REMOTE_FLYING.remove(player);
        }
    }

    public static boolean isRemoteFlying(final UUID player) {
        return REMOTE_FLYING.contains(player);
    }

    public static void clearRemote() {
        REMOTE.clear();
        REMOTE_FLYING.clear();
    }

    /**
     * Cosmetics for a rendered player; the local player uses the live in-memory selection.
     */
    public static CosmeticData get(final UUID player, final boolean isLocalPlayer) {
        if (player == null) return CosmeticData.EMPTY;
        if (isLocalPlayer) return local;
        return REMOTE.getOrDefault(player, CosmeticData.EMPTY);
    }
}
