/*
 * Checks the static CosmeticRegistry, which is shared by every test, so each test works on fresh
 * random player ids. update returns true only when a changed look should go out at once. Past ten
 * quick changes the newest look is held back until flushPending runs after about a second, and
 * remove reports whether the player wore anything.
 */
package cz.gartadex.notears.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules of {@link CosmeticRegistry}: what changes are sent, how fast, and removal. */
class CosmeticRegistryTest {
    /**
     * Any look other than EMPTY serves here; CAT only differs from it in the ears.
     */
    private static final CosmeticData CAT = CosmeticData.EMPTY.withEars(EarType.CAT);

    @Test
    void onlyChangesAreSent() {
        UUID player = UUID.randomUUID();
        // A player the registry has never seen counts as wearing EMPTY, so sending EMPTY is no
        // change and returns false.
        assertFalse(CosmeticRegistry.update(player, CosmeticData.EMPTY), "an empty look from a player who wore nothing");
        assertTrue(CosmeticRegistry.update(player, CAT));
        assertFalse(CosmeticRegistry.update(player, CAT), "the same look again");
        // Going back to EMPTY is a change, so it is sent, and get then returns EMPTY.
        assertTrue(CosmeticRegistry.update(player, CosmeticData.EMPTY), "taking everything off");
        assertEquals(CosmeticData.EMPTY, CosmeticRegistry.get(player));
    }

    @Test
    void theEleventhQuickChangeIsHeldAndGoesOutAfterASecond() throws InterruptedException {
        UUID player = UUID.randomUUID();
        // Ten looks whose ear scales run from 60 to 69, so each differs from the last and each is
        // sent at once.
        for (int i = 0; i < 10; i++) {
            assertTrue(CosmeticRegistry.update(player, CAT.withFit(Fit.DEFAULT.withEarsScale(60 + i))));
        }
        CosmeticData eleventh = CAT.withFit(Fit.DEFAULT.withEarsScale(90));
        // The eleventh change inside the same second returns false and is held instead of sent.
        assertFalse(CosmeticRegistry.update(player, eleventh));
        Map<UUID, CosmeticData> sent = new HashMap<>();
        CosmeticRegistry.flushPending(sent::put);
        // A flush before the second has passed sends nothing.
        assertTrue(sent.isEmpty());
        // Sleeping 1050 ms puts the flush just past one second.
        Thread.sleep(1050);
        CosmeticRegistry.flushPending(sent::put);
        // Only the held eleventh look goes out, once, under its player's id.
        assertEquals(Map.of(player, eleventh), sent);
    }

    @Test
    void removalDropsTheLookAndSaysWhetherOneWasWorn() {
        UUID wearer = UUID.randomUUID();
        CosmeticRegistry.update(wearer, CAT);
        // remove returns true because CAT was worn, and afterwards the player reads as EMPTY and
        // is absent from all().
        assertTrue(CosmeticRegistry.remove(wearer));
        assertEquals(CosmeticData.EMPTY, CosmeticRegistry.get(wearer));
        assertFalse(CosmeticRegistry.all().containsKey(wearer));
        // Removing a player who was never registered returns false.
        assertFalse(CosmeticRegistry.remove(UUID.randomUUID()));
    }
}
