package cz.gartadex.notears.client.render;

import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.Tint;
import cz.gartadex.notears.cosmetic.WingType;

/**
 * Dispatcher from a cosmetic slot to its renderer
 * ({@link EarsRenderer}, {@link TailRenderer}, {@link WingsRenderer}).
 * @see Mesh for the geometry sink
 * @see Anim for the shared per-player smoothed animation state
 */
public final class Cosmetics {

    private Cosmetics() {}

    // ===============================================================================
    //  Dispatcher
    // ===============================================================================

    /**
     * Renders one cosmetic of the slot, without helmet or armour offset.
     */
    public static void render(Mesh m, CosmeticSlot slot, CosmeticOption type, Tint tint,
                              Anim a, boolean glows, Fit fit) {
        switch (slot) {
            case EARS -> EarsRenderer.render(m, (EarType) type, tint, a, glows, false, fit);
            case TAIL -> TailRenderer.render(m, (TailType) type, tint, a, glows, 0f, fit);
            case WINGS -> WingsRenderer.render(m, (WingType) type, tint, a, glows, 0f, fit);
        }
    }

    /**
     * Whether the option also draws translucent parts.
     */
    public static boolean usesTranslucency(CosmeticSlot slot, CosmeticOption type) {
        return switch (slot) {
            case EARS -> EarsRenderer.usesTranslucency((EarType) type);
            case TAIL -> TailRenderer.usesTranslucency((TailType) type);
            case WINGS -> WingsRenderer.usesTranslucency((WingType) type);
        };
    }

    /**
     * Whether the option draws glowing parts.
     */
    public static boolean usesGlow(CosmeticSlot slot, CosmeticOption type) {
        return switch (slot) {
            case EARS -> EarsRenderer.usesGlow((EarType) type);
            case TAIL -> TailRenderer.usesGlow((TailType) type);
            case WINGS -> WingsRenderer.usesGlow((WingType) type);
        };
    }

    /**
     * The option's look as a {@link Paint}, delegated to the per-slot renderer.
     * @param tint the slot's tint
     * @param time animation time
     */
    public static Paint paint(CosmeticSlot slot, CosmeticOption type, Tint tint, float time) {
        return switch (slot) {
            case EARS -> EarsRenderer.paint((EarType) type, tint, time);
            case TAIL -> TailRenderer.paint((TailType) type, tint, time);
            case WINGS -> WingsRenderer.paint((WingType) type, tint, time);
        };
    }

}
