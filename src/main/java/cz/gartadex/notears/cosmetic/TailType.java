/*
 * Lists the tail variants, each addressed by its ordinal and given a lowercase translation key
 * under notears.tail.
 */
package cz.gartadex.notears.cosmetic;

import java.util.Locale;

/** Tail variant, looked up by its ordinal. */
public enum TailType implements CosmeticOption {
    NONE,
    CAT,
    FOX,
    WOLF,
    DRAGON,
    DEMON,
    KITSUNE,
    MECH,
    BUNNY,
    SQUIRREL,
    SHARK,
    RACCOON,
    MOUSE,
    AXOLOTL;

    private static final TailType[] VALUES = values();

    public static TailType byId(int id) {
        // Ids outside 0 to 13, negatives included, yield NONE; for example byId(3) is WOLF and
        // byId(14) is NONE.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
    }

    @Override
    public String translationKey() {
        return "notears.tail." + name().toLowerCase(Locale.ROOT);
    }
}
