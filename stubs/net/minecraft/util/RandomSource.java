// Host stand-in (Minecraft): a random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * This is a final class over java.util.Random here; the game's RandomSource is an interface.
 */
public final class RandomSource {
    private final Random random = new Random();

    private RandomSource() {
    }

    public static RandomSource create() {
        return new RandomSource();
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
