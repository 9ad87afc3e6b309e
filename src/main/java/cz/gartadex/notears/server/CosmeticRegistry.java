package cz.gartadex.notears.server;

import cz.gartadex.notears.cosmetic.CosmeticData;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Server-side record of every connected player's worn {@link CosmeticData}, plus a
 * per player token bucket that caps how often it re-broadcasts.
 */
public final class CosmeticRegistry {
    private static final int BURST = 10;
    private static final long REFILL_MS = 1000;

    private static final Map<UUID, CosmeticData> WORN = new ConcurrentHashMap<>();
    private static final Map<UUID, long[]> BUCKETS = new ConcurrentHashMap<>();
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    private CosmeticRegistry() {
    }

    /**
     * Records {@code data} for the player. Returns {@code true} if it changed and the
     * broadcast can be sent now; when the rate budget is spent it holds the change for
     * {@link #flushPending(java.util.function.BiConsumer)} and returns {@code false}.
     */
    public static boolean update(UUID player, CosmeticData data) {
        var previous = data.isEmpty() ? WORN.remove(player) : WORN.put(player, data);
        boolean changed = !data.equals(previous) && (previous != null || !data.isEmpty());
        if (!changed) {
            return false;
        }
        if (takeToken(player)) {
            PENDING.remove(player);
            return true;
        }
        PENDING.add(player);
        return false;
    }

    /** Broadcasts every held change whose token has since refilled. Call once per tick. */
    public static void flushPending(BiConsumer<UUID, CosmeticData> broadcast) {
        if (PENDING.isEmpty()) {
            return;
        }
        Iterator<UUID> it = PENDING.iterator();
        while (it.hasNext()) {
            var player = it.next();
            if (takeToken(player)) {
                it.remove();
                broadcast.accept(player, get(player));
            }
        }
    }

    /** Drops the player's record and pending state, returning whether any cosmetic was worn. */
    public static boolean remove(UUID player) {
        BUCKETS.remove(player);
        PENDING.remove(player);
        return WORN.remove(player) != null;
    }

    public static Map<UUID, CosmeticData> all() {
        return Map.copyOf(WORN);
    }

    public static CosmeticData get(UUID player) {
        return WORN.getOrDefault(player, CosmeticData.EMPTY);
    }

    public static void clear() {
        WORN.clear();
        BUCKETS.clear();
        PENDING.clear();
    }

    private static boolean takeToken(UUID player) {
        long now = System.currentTimeMillis();
        long[] b = BUCKETS.computeIfAbsent(player, k -> new long[]{BURST, now});
        long tokens = (now - b[1]) / REFILL_MS;
        if (tokens > 0) {
            b[0] = Math.min(BURST, b[0] + tokens);
            b[1] += tokens * REFILL_MS;
        }
        if (b[0] <= 0) {
            return false;
        }
        b[0]--;
        return true;
    }
}
