/*
 * Drives Anim.update frame after frame and reads the spread the wings settle at in each state,
 * then checks the once-a-frame guard firstRenderThisFrame.
 */
package cz.gartadex.notears.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** {@link Anim}: where the wings settle in each state, and advancing once a frame. */
class AnimTest {

    /**
     * Calls update for times 0 to 200, 201 frames under one key, and returns the last spread; each
     * assertion uses a new key, so no case starts where another settled.
     */
    private static float settle(int key, boolean crouching, boolean swimming, boolean flying, boolean forced) {
        Anim anim = null;
        for (int t = 0; t <= 200; t++) {
            anim = Anim.update(new Anim.Input(key, t, 0f, 0f, 0f, crouching, false, swimming, flying, false, 0),
                    key, true, forced);
        }
        return anim.spread;
    }

    @Test
    void flightSpreadsTheWingsCrouchingFoldsThemAndSwimmingKeepsThemNearlyFolded() {
        assertEquals(1f, settle(1, false, false, true, false), 0.01f);
        assertEquals(0f, settle(2, true, false, false, false), 0.01f);
        // Swimming wins over flying: with both set the wings settle near 0.1.
        assertEquals(0.1f, settle(3, false, true, true, false), 0.01f);
        // With no state set the wings rest at about 0.18.
        assertEquals(0.18f, settle(4, false, false, false, false), 0.01f);
        assertEquals(1f, settle(5, true, false, false, true), 0.01f, "a forced flight is not folded by crouching");
    }

    @Test
    void theAnimationAdvancesOnceAFrame() {
        // A key that update has never seen counts as a first render.
        assertTrue(Anim.firstRenderThisFrame(77, 1), "an unknown key");
        Anim.update(new Anim.Input(77, 0f, 0f, 0f, 0f, false, false, false, false, false, 0), 77, true, false);
        // After an update, the first query in frame 1 is true and a repeat in that frame false; a
        // new frame number makes it true again.
        assertTrue(Anim.firstRenderThisFrame(77, 1));
        assertFalse(Anim.firstRenderThisFrame(77, 1));
        assertTrue(Anim.firstRenderThisFrame(77, 2));
    }
}
