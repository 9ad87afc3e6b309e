package cz.gartadex.notears.cosmetic;

/**
 * A single-choice option within a slot: a headwear type ({@link EarType}), a tail ({@link TailType}),
 * or a wings type ({@link WingType}). The enum ordinal is the wire id. Every option also carries a
 * translation key for the screen UI.
 */
public interface CosmeticOption {
    int ordinal();

    String name();

    String translationKey();
}
