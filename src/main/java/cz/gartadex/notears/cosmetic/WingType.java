/*
 * Lists the wing variants, each addressed by its ordinal and given a lowercase translation key
 * under notears.wings.
 */
package cz.gartadex.notears.cosmetic;

import java.util.Locale;

/** Wing variant, looked up by its ordinal. */
public enum WingType implements CosmeticOption {
    NONE,
    ANGEL,
    PHOENIX,
    VOID,
    DRAGON,
    DEMON,
    BAT,
    BUTTERFLY,
    FAIRY,
    MECH,
    RAVEN,
    MOTH,
    BEE;

    /**
     * Cached once, because values() returns a fresh array copy on every call.
     */
    private static final WingType[] VALUES = values();

    public static WingType byId(int id) {
        // Ids outside 0 to 12 yield NONE; for example byId(2) is PHOENIX, while byId(13) and
        // byId(-1) are NONE.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
    }

    @Override
    public String translationKey() {
        return "notears.wings." + name().toLowerCase(Locale.ROOT);
    }
}
