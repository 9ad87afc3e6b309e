package cz.gartadex.notears.cosmetic;

import java.util.Locale;

/** Headwear; the {@link CosmeticOption#ordinal() ordinal} is the wire id. {@code NONE} disables the slot. */
public enum EarType implements CosmeticOption {
    NONE,
    CAT,
    FOX,
    WOLF,
    BUNNY,
    BEAR,
    DEMON_HORNS,
    ANTENNAE,
    AXOLOTL,
    ELF,
    DRAGON,
    BAT,
    MECH,
    DOG,
    MOUSE,
    DEER,
    RAM,
    UNICORN,
    HALO;

    private static final EarType[] VALUES = values();

    public static EarType byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
    }

    @Override
    public String translationKey() {
        return "notears.ears." + name().toLowerCase(Locale.ROOT);
    }
}
