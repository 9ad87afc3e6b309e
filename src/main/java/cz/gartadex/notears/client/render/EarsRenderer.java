/*
 * Builds the cosmetic ears, horns, halo and similar headwear by emitting frustums, cubes, boxes,
 * segments and slabs into a Mesh. render fetches a Paint for the style, and a null paint (NONE)
 * stops it before anything is pushed. Otherwise it opens one push/pop scope, lifts everything when
 * a helmet is worn, and either draws a single centred piece (UNICORN, HALO) or calls pair once for
 * side -1 and once for side +1. pair dispatches to a per-style builder, and most builders start
 * from anchor, which applies the shared Fit offsets and mirrors the left side. Every builder keeps
 * its transforms inside its own push/pop pairs and restores SOLID material after any GLOW pass,
 * which it draws only when bright is set. usesGlow returns true for exactly the styles whose
 * builders take that bright flag.
 */
package cz.gartadex.notears.client.render;

import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.Tint;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Draws cosmetic ears, horns and headwear for the player model, built from
 * simple Mesh primitives.
 */
public final class EarsRenderer {

    /**
     * The constructor is private and every member is static, so the class is used only through its
     * static methods.
     */
    private EarsRenderer() {
    }

    /**
     * Returns false for every ear type, whatever the argument.
     */
    public static boolean usesTranslucency(EarType type) {
        return false;
    }

    /** Whether this ear style has glowing elements that are worth drawing. */
    public static boolean usesGlow(EarType type) {
        // These eight are exactly the styles whose builders take the bright flag: horn, antenna,
        // gills, elfEar, dragonFrill and mechEar through pair, and unicornHorn and halo through
        // render. No other style switches to the GLOW material.
        return switch (type) {
            case DEMON_HORNS, ANTENNAE, AXOLOTL, ELF, DRAGON, MECH, UNICORN, HALO -> true;
            default -> false;
        };
    }

    /** Base colours for each ear style; null when nothing is drawn. */
    public static Paint paint(EarType type, Tint tint, float time) {
        // Each drawn style gets three packed colour literals, a flag and the animation time, and
        // the builders read them back through main, accent and glow. The switch has no default, so
        // the compiler forces it to cover every EarType constant; NONE is the only null result,
        // and render reads that null as "draw nothing".
        return switch (type) {
            case DEMON_HORNS -> new Paint(tint, 0x2A1F28, 0xB8202C, 0xFF4E3A, true, time);
            case ANTENNAE -> new Paint(tint, 0x2C2A36, 0x4A4860, 0x8DF2FF, false, time);
            case AXOLOTL -> new Paint(tint, 0xF79CC2, 0xD8428E, 0xFF9CE6, true, time);
            case ELF -> new Paint(tint, 0xEFC3A2, 0xDA9584, 0x5CFFB4, true, time);
            case DRAGON -> new Paint(tint, 0x2F6B45, 0x62AC72, 0x8CFFB0, true, time);
            case MECH -> new Paint(tint, 0x5C6474, 0x262A33, 0x3DEBFF, false, time);
            case UNICORN -> new Paint(tint, 0xFFF4FB, 0xFFCF5C, 0xFF9CF2, false, time);
            case HALO -> new Paint(tint, 0xFFD45E, 0xFFF3BF, 0xFFE27A, true, time);
            case CAT -> new Paint(tint, 0x3A3540, 0xF4F4F4, 0xFFFFFF, true, time);
            case FOX -> new Paint(tint, 0xEC7A2C, 0x2A2228, 0xFFFFFF, false, time);
            case WOLF -> new Paint(tint, 0x9C9CA6, 0x55555E, 0xFFFFFF, true, time);
            case BUNNY -> new Paint(tint, 0xF4EFEA, 0xF6A9BE, 0xFFFFFF, false, time);
            case BEAR -> new Paint(tint, 0x7C5434, 0xC79E70, 0xFFFFFF, true, time);
            case BAT -> new Paint(tint, 0x3A2E2A, 0xB57C7A, 0xFFFFFF, true, time);
            case DOG -> new Paint(tint, 0x8A5A34, 0xD6A584, 0xFFFFFF, true, time);
            case MOUSE -> new Paint(tint, 0x9C98A2, 0xF2A6B8, 0xFFFFFF, false, time);
            case DEER -> new Paint(tint, 0xC9AE88, 0x6E5440, 0xFFFFFF, true, time);
            case RAM -> new Paint(tint, 0xBFAE93, 0x6A5A47, 0xFFF1C9, true, time);
            case NONE -> null;
        };
    }

    /** Where the ears (or the headwear) attach, in body-part space. */
    private static final float HEAD_TOP = -8.45F;

    /** How far each ear root is pushed into the head. */
    private static final float SINK = 0.7F;

    /**
     * Used as a yaw by the side-mounted gills, elfEar and dogEar builders, and by halo to space
     * its four beads a quarter circle apart.
     */
    private static final float HALF_PI = (float) Math.PI / 2F;

    /**
     * @param helmet true when drawing over a helmet: the ears are lifted and
     *               the side-mounted styles are pushed outward
     */
    public static void render(Mesh mesh, EarType type, Tint tint, Anim anim, boolean bright,
                              boolean helmet, Fit fit) {
        // The paint lookup doubles as the NONE check. Returning here, before push, means no
        // unmatched push is ever left on the mesh.
        Paint paint = paint(type, tint, anim.time);
        if (paint == null) {
            return;
        }
        // All helmet and builder transforms stay inside this single push/pop, so the mesh is back
        // in its incoming state when render returns.
        mesh.push();
        if (helmet) {
            // This lift applies to every style, the centred ones included. Side-mounted styles
            // also receive a sideways headSink from pair.
            mesh.translate(0F, -1.1F, 0F);
        }
        // UNICORN and HALO are single centred pieces and ignore side. Every other style is built
        // twice through pair.
        switch (type) {
            case UNICORN -> unicornHorn(mesh, fit, paint, anim, bright);
            case HALO -> halo(mesh, fit, paint, anim, bright);
            default -> {
                // The step of 2 gives exactly two passes: side -1, which anchor mirrors, then side
                // +1.
                for (int side = -1; side <= 1; side += 2) {
                    pair(mesh, type, fit, paint, anim, side, bright, helmet);
                }
            }
        }
        mesh.pop();
    }

    private static void pair(Mesh mesh, EarType type, Fit fit, Paint paint, Anim anim, int side,
                             boolean bright, boolean helmet) {
        // Only ELF, DRAGON and DOG add this to their anchor x in full, and RAM adds 70% of it. The
        // other styles ignore it.
        float headSink = helmet ? 0.9F : 0F;
        switch (type) {
            case DEMON_HORNS -> horn(mesh, fit, paint, anim, side, bright);
            case ANTENNAE -> antenna(mesh, fit, paint, anim, side, bright);
            case AXOLOTL -> gills(mesh, fit, paint, anim, side, bright);
            case ELF -> elfEar(mesh, fit, paint, anim, side, bright, headSink);
            case DRAGON -> dragonFrill(mesh, fit, paint, anim, side, bright, headSink);
            case MECH -> mechEar(mesh, fit, paint, anim, side, bright);
            // Argument order is x, z, len, width, thick, cone, back, tipGrad, tip, inner. CAT
            // passes tip 0 with tipGrad 1, and pointedEar reads the tip colour only when tipGrad
            // is below 1, so that 0 is never drawn.
            case CAT -> pointedEar(mesh, fit, paint, anim, side, 2.4F, -0.6F, 3.6F, 3.4F, 1.15F, 0.22F, 0.12F, 1.0F, 0, 0xF3A3B8);
            case FOX -> pointedEar(mesh, fit, paint, anim, side, 2.25F, -0.2F, 4.6F, 4.0F, 1.25F, 0.3F, 0.16F, 0.66F, paint.accent(), 0xF7E9D6);
            case WOLF -> pointedEar(mesh, fit, paint, anim, side, 2.4F, 0.2F, 3.9F, 3.6F, 1.2F, 0.18F, 0.24F, 0.78F, paint.accent(), 0xDDBDB5);
            case BUNNY -> bunnyEar(mesh, fit, paint, anim, side);
            case BEAR -> bearEar(mesh, fit, paint, anim, side);
            case BAT -> batEar(mesh, fit, paint, anim, side);
            case DOG -> dogEar(mesh, fit, paint, anim, side, headSink);
            case MOUSE -> mouseEar(mesh, fit, paint, anim, side);
            case DEER -> antler(mesh, fit, paint, side);
            case RAM -> ramHorn(mesh, fit, paint, side, headSink);
            // render handles UNICORN and HALO itself and returns early for NONE, so this branch is
            // reached only by those values and draws nothing.
            default -> {
            }
        }
    }

    /**
     * Moves to the ear anchor for one side, applying the fit offsets, scale and
     * tilt. The left side is mirrored.
     */
    private static void anchor(Mesh mesh, Fit fit, int side, float x, float y, float z) {
        // Fit offsets are in tenths of a unit. For side -1, x 2.4 and earsSpacing 10, x becomes -1
        // * (2.4 + 1.0) = -3.4; with earsHeight 5, y = -8.45 - 0.5 = -8.95.
        mesh.translate(side * (x + fit.earsSpacing() / 10F),
                y - fit.earsHeight() / 10F,
                z - fit.earsForward() / 10F);
        // Mirroring comes after the translation, so the offset already points left and only the
        // geometry drawn next is flipped. Builders can therefore model a single right-hand ear.
        if (side < 0) {
            mesh.mirrorX();
        }
        // earsScale is a percentage (100 gives 1.0) and earsTilt is in degrees. This tilt is
        // applied after mirroring, so the two ears tilt as mirror images.
        mesh.scale(fit.earsScale() / 100F);
        mesh.rotZ(fit.earsTilt() * Mth.DEG_TO_RAD);
    }

    /** Pointed ears shared by cat, fox and wolf, each with its own taper, tip colour and inner hair. */
    private static void pointedEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, float x, float z,
                                   float len, float width, float thick, float cone, float back,
                                   float tipGrad, int tip, int inner) {
        // The literal colours go through Colors.opaque before use, as the other literal colours in
        // this class do.
        tip = Colors.opaque(tip);
        inner = Colors.opaque(inner);
        // The phase argument is -1.9 or +1.9, so the two ears get different twitch values.
        float twitch = anim.twitch(side * 1.9F);
        // Crouching is an all-or-nothing factor. It adds 0.45 rad to the splay and tilts the ear
        // 0.5 rad further back.
        float tense = anim.crouching ? 1F : 0F;
        mesh.push();
        anchor(mesh, fit, side, x, HEAD_TOP, z);
        mesh.rotZ(cone + twitch * 0.35F + tense * 0.45F);
        mesh.rotX(-back + twitch * 0.22F - tense * 0.5F);
        mesh.pointUp();

        int body = Colors.shade(paint.main(0F), 0.80F);   // base reads as shadow against the head
        int edge = paint.main(1F);
        // The tip dimensions are shared by both taper branches below.
        float topWidth = 0.22F;
        float topThick = 0.42F;

        // The body: a little buried in the head, then a clean taper on toward the tip
        mesh.push();
        // The stub starts SINK inside the head and is 0.02 longer than SINK, so it overlaps the
        // root of the visible taper and leaves no gap.
        mesh.translate(0F, 0F, -SINK);
        mesh.frustum(SINK + 0.02F, width * 0.92F, thick, width, thick, body, body);
        mesh.pop();
        // With tipGrad 1 (CAT) a single frustum runs the full length. Otherwise the taper splits
        // at len * tipGrad, and the upper part takes the tip colour.
        if (tipGrad >= 1F) {
            mesh.frustum(len, width, thick, topWidth, topThick, body, edge);
        } else {
            // For FOX: u = 4.6 * 0.66 = 3.036, and uW = lerp(0.66, 4.0, 0.22) = 4.0 - 0.66 * 3.78
            // ≈ 1.505, so the tip section starts about 1.5 wide.
            float u = len * tipGrad;
            float uW = Mth.lerp(tipGrad, width, topWidth);
            float uT = Mth.lerp(tipGrad, thick, topThick);
            // The extra 0.02 overlaps the tip section so no seam shows at the split.
            mesh.frustum(u + 0.02F, width, thick, uW, uT, body, edge);
            mesh.push();
            mesh.translate(0F, 0F, u);
            // In this branch the tip ends at 0.8 * topThick, thinner than the single-frustum end.
            mesh.frustum(len - u, uW, uT, topWidth, topThick * 0.8F,
                    Colors.shade(tip, 1.10F), tip);
            mesh.pop();
        }

        // Inner hair on the front face, covering most of the length
        float innerLen = len * 0.78F;
        float backAtBase = -thick * 0.5F;
        float backAtEnd = -Mth.lerp(0.78F, thick, topThick) * 0.5F;
        mesh.push();
        mesh.translate(0F, backAtBase + 0.06F, 0.1F);
        mesh.frustumSkew(innerLen, width * 0.6F, 0.34F, 0.18F, 0.2F, 0F,
                backAtEnd - backAtBase, inner, Colors.shade(inner, 0.92F));
        mesh.pop();

        // Two tufts of fluff near the base of the inner hair
        int tuft = Colors.tint(inner, 0.55F);
        for (int s = 0; s < 2; s++) {
            mesh.push();
            // (s - 0.5) is -0.5 or +0.5, placing the two tufts a quarter of the ear width apart
            // and yawing them 0.25 rad in opposite directions.
            mesh.translate((s - 0.5F) * width * 0.25F, backAtBase - 0.1F, 0.35F);
            mesh.rotX(0.55F);
            mesh.rotY((s - 0.5F) * 0.5F);
            mesh.frustum(1.3F, 0.5F, 0.4F, 0.08F, 0.1F, tuft, Colors.opaque(0xFFFFFF));
            mesh.pop();
        }
        mesh.pop();
    }

    private static void bunnyEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side) {
        // Only the side +1 bunny ear takes the drooping pose, so the pair is deliberately
        // asymmetric.
        boolean fallen = side > 0;
        float walkSpeed = anim.walkSpeed;
        // The walk sway is multiplied by walkSpeed, so it is 0 when the player stands still. The +
        // side term gives the two ears different phases.
        float sway = Mth.sin(anim.walkPos * 0.6662F * 2F + side) * walkSpeed;
        float breeze = anim.wave(0.07F, side * 2.1F + anim.seed * 10F);
        float twitch = anim.twitch(side * 3.3F);
        int pink = paint.accent();

        mesh.push();
        anchor(mesh, fit, side, 1.9F, HEAD_TOP, 0.4F);
        // The fallen ear adds 0.4 rad of outward roll and more back tilt (-0.30 rather than
        // -0.12). Crouching lays both ears back a further 0.75 rad.
        mesh.rotZ(0.10F + (fallen ? 0.4F : 0F) + twitch * 0.3F);
        mesh.rotX((fallen ? -0.30F : -0.12F) - (anim.crouching ? 0.75F : 0F));
        mesh.pointUp();
        // This sink has no matching push/pop of its own: the whole segment chain starts buried and
        // continues from here, and the outer pop undoes it.
        mesh.translate(0F, 0F, -SINK);

        // Three soft segments curving progressively back, with a pink inner strip
        float[] length = {4.0F, 3.2F, 2.8F};
        float[] width = {2.0F, 2.6F, 2.35F, 0.9F};
        // The rotations accumulate, because each rotX is applied on top of the previous ones
        // before the translate below. The first entry is 0, so the bottom segment keeps the
        // anchor's direction and later segments curve progressively.
        float[] droop = {0F,
                (fallen ? -1.0F : -0.22F) + sway * (fallen ? 0.4F : 0.16F) + breeze * 0.06F,
                (fallen ? -0.5F : -0.14F) + sway * 0.22F + breeze * 0.05F};
        for (int i = 0; i < 3; i++) {
            mesh.rotX(droop[i]);
            float t0 = i / 3F, t1 = (i + 1) / 3F;
            // Each segment is 0.25 longer than the step taken after it, so neighbours overlap.
            // Segment i tapers from width[i] to width[i+1], which is why width has four entries.
            mesh.frustum(length[i] + 0.25F, width[i], 0.95F, width[i + 1], 0.9F,
                    Colors.shade(paint.main(t0), i == 0 ? 0.86F : 1F), paint.main(t1));
            // Pink strip along the front
            mesh.push();
            // The pink strip skips the buried first 1.2 units of the bottom segment. Strip lengths
            // come out as 4.25 - 1.2 = 3.05, then 3.45, then 2.8 - 0.5 = 2.3 at the tip.
            float innerFrom = i == 0 ? 1.2F : 0F;
            mesh.translate(0F, -0.44F, innerFrom);
            float innerLen = i == 2 ? length[i] - 0.5F : length[i] + 0.25F - innerFrom;
            mesh.frustum(innerLen, width[i] * 0.55F, 0.24F, width[i + 1] * (i == 2 ? 0.4F : 0.55F), 0.22F,
                    pink, Colors.tint(pink, 0.15F));
            mesh.pop();
            // The advance happens after the pop, so it follows the bent axis and the next segment
            // starts at this one's end.
            mesh.translate(0F, 0F, length[i]);
        }
        mesh.pop();
    }

    private static void bearEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side) {
        float twitch = anim.twitch(side * 2.2F);
        mesh.push();
        anchor(mesh, fit, side, 3.2F, HEAD_TOP + 0.2F, 0.3F);
        // The 0.5 rad base roll splays the ear outward. Twitch adds up to 0.25 times its value.
        mesh.rotZ(0.5F + twitch * 0.25F);
        mesh.rotX(-0.12F);
        mesh.pointUp();
        // Round, bulging ear with a contrasting inner patch
        int outer = paint.main();
        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        // The lower frustum widens from 2.1 to 3.3 and ends at 1.3, just past where the upper one
        // starts at 1.25. The upper one narrows back to 1.3, giving the rounded bulge.
        mesh.frustum(2.0F, 2.1F, 1.25F, 3.3F, 1.25F,
                Colors.shade(outer, 0.82F), outer);
        mesh.pop();
        mesh.push();
        mesh.translate(0F, 0F, 1.25F);
        mesh.frustum(1.6F, 3.3F, 1.25F, 1.3F, 1F, outer, outer);
        mesh.pop();
        // Inner patch on the front face
        mesh.push();
        // The negative y offset places the patch on the opposite face from the dog ear's lining,
        // which uses positive y.
        mesh.translate(0F, -0.62F, 0.55F);
        mesh.frustum(1.9F, 1.8F, 0.3F, 1.0F, 0.3F, paint.accent(), paint.accent());
        mesh.pop();
        mesh.pop();
    }

    private static void horn(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright) {
        int segments = 11;
        float segLen = 1.0F;
        float rad0 = 2.1F;
        float rad1 = 0.12F;
        // Each side passes its own phase to wave. The glow strength is 0.55 plus a quarter of that
        // wave value.
        float glow = 0.55F + 0.25F * anim.wave(0.12F, side);

        mesh.push();
        anchor(mesh, fit, side, 2.3F, HEAD_TOP + 0.1F, -1.9F);
        mesh.rotZ(0.32F);
        mesh.rotX(0.12F);
        mesh.pointUp();
        mesh.translate(0F, 0F, -0.5F);   // bury the base in the head
        for (int s = 0; s < segments; s++) {
            // t0 and t1 are the fractions at both ends of segment s. They drive the radius taper
            // from 2.1 to 0.12 and a colour mix that leans quadratically toward the accent near
            // the tip.
            float t0 = (float) s / segments, t1 = (float) (s + 1) / segments;
            float r0 = Mth.lerp(t0, rad0, rad1), r1 = Mth.lerp(t1, rad0, rad1);
            int c0 = Colors.lerp(paint.main(t0), paint.accent(t0), t0 * t0 * 1.2F);
            int c1 = Colors.lerp(paint.main(t1), paint.accent(t1), t1 * t1 * 1.2F);
            // Each piece is 12% longer than the 1.0 step, so consecutive segments overlap through
            // the bends.
            mesh.frustum(segLen * 1.12F, r0, r0, r1, r1, c0, c1);
            // Ridge rings down the shaft
            if (s % 2 == 0 && s < segments - 3) {
                int ring = Colors.shade(c0, 0.62F);
                mesh.push();
                mesh.translate(0F, 0F, segLen * 0.40F);
                mesh.frustum(0.32F, r0 + 0.32F, r0 + 0.32F, r1 + 0.3F, r1 + 0.3F, ring, ring);
                mesh.pop();
            }
            // Glow covers the last four segments (s = 7 to 10). The (t1 - 0.6) * 2.2 factor ramps
            // from about 0.28 at s = 7 to 0.88 at the tip, times the pulsing glow value.
            if (bright && s >= segments - 4) {
                mesh.material(Mesh.Material.GLOW);
                float gAmount = (t1 - 0.6F) * 2.2F * glow;
                mesh.frustum(segLen * 1.12F, r0 + 0.55F, r0 + 0.55F, r1 + 0.55F, r1 + 0.55F,
                        Colors.alpha(paint.glow(t0), gAmount * 0.8F),
                        Colors.alpha(paint.glow(t1), gAmount));
                // SOLID is restored straight after the glow shell, so the ridge and shaft pieces
                // of later iterations are drawn solid.
                mesh.material(Mesh.Material.SOLID);
            }
            mesh.translate(0F, 0F, segLen);
            // The curl and yaw are applied after each step and accumulate: eleven steps add -2.64
            // rad of pitch and 0.77 rad of yaw, which coils the horn.
            float curl = -0.24F;
            mesh.rotX(curl);
            mesh.rotY(0.07F);
        }
        mesh.pop();
    }

    private static void antenna(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright) {
        int segments = 8;
        mesh.push();
        anchor(mesh, fit, side, 1.5F, HEAD_TOP, -2.4F);
        mesh.rotZ(0.28F);
        mesh.rotX(0.10F);
        mesh.pointUp();
        mesh.translate(0F, 0F, -0.4F);   // sink the stalk's base into the head
        for (int s = 0; s < segments; s++) {
            float t = (float) s / segments;
            // Sway scales with (0.3 + t), so upper segments move more than the base. The swing
            // term adds a shared offset to every segment.
            float sway = anim.wave(0.22F, s * 0.6F + side * 1.3F) * 0.06F * (0.3F + t) + anim.swing * 0.04F;
            mesh.frustum(1.1F, 0.55F, 0.55F, 0.48F, 0.48F, paint.main(t), paint.main(t));
            // Each piece is 1.1 long but the step is 1.0, so the 0.1 overlap hides joints as the
            // stalk bends.
            mesh.translate(0F, 0F, 1.0F);
            mesh.rotX(0.13F + sway);
            mesh.rotY(0.03F);
        }
        // Bulb at the tip
        int bulb = paint.glow();
        // After the loop the mesh sits at the tip of the bent stalk, so the bulb cubes at z 0.7
        // follow the stalk's curve. The smaller tinted cube is drawn inside the larger one.
        mesh.cube(0F, 0F, 0.7F, 1.8F, bulb);
        mesh.cube(0F, 0F, 0.7F, 1.2F, Colors.tint(bulb, 0.6F));
        if (bright) {
            float pulse = 0.5F + 0.2F * anim.wave(0.15F, side);
            mesh.material(Mesh.Material.GLOW);
            // Three shells of growing size (2.2, 3.4, 4.6) with falling alpha make the halo. Only
            // the outer two pulse.
            mesh.cube(0F, 0F, 0.7F, 2.2F, Colors.alpha(bulb, 0.9F));
            mesh.cube(0F, 0F, 0.7F, 3.4F, Colors.alpha(bulb, pulse * 0.6F));
            mesh.cube(0F, 0F, 0.7F, 4.6F, Colors.alpha(bulb, pulse * 0.25F));
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    private static void gills(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright) {
        // Three feathered external gills per side
        for (int g = 0; g < 3; g++) {
            float sway = anim.wave(0.19F, g * 1.4F + side * 0.6F) * 0.16F;
            mesh.push();
            // anchor runs once per gill inside that gill's push/pop, so each gill is placed
            // independently. The y values are -7.4, -5.3 and -3.2, the z values 1.0, 1.5 and 2.0.
            anchor(mesh, fit, side, 4.0F, -7.4F + g * 2.1F, 1.0F + g * 0.5F);
            mesh.rotY(HALF_PI - 0.4F);
            mesh.rotX(0.75F - g * 0.55F + sway);
            float root = 0.65F, tip = 0.45F;
            // The three gills are 3.6, 3.1 and 2.6 long.
            float length = 3.6F - g * 0.5F;

            // The stem is drawn 0.4 longer from 0.4 inside the head. Translating back afterwards
            // keeps the filaments measured from the gill root.
            mesh.translate(0F, 0F, -0.4F);   // sink the stem into the head
            mesh.frustum(length + 0.4F, 1.15F, root, 0.75F, tip, paint.main(g / 3F), paint.accent(1F));
            mesh.translate(0F, 0F, 0.4F);

            // Feathered filaments along each edge
            int frill = paint.accent(0.5F);
            for (int i = 0; i < 4; i++) {
                // Four filaments are spaced evenly from 0.7 to length - 0.2. For the first gill
                // that is z 0.7, 1.6, 2.5 and 3.4, and each filament is 0.12 shorter than the
                // last.
                float f = 0.7F + (i * (length - 0.9F) / 3F);
                float curl = anim.wave(0.30F, i + g) * 0.15F;
                // s takes -1 and +1, putting one filament on each edge, mirrored about the stem
                // with a pitch of ±(HALF_PI - 0.35).
                for (int s = -1; s <= 1; s += 2) {
                    mesh.push();
                    mesh.translate(0F, s * 0.2F, f);
                    mesh.rotX(s * (HALF_PI - 0.35F) + curl);
                    mesh.frustum(1.05F - i * 0.12F, 0.42F, 0.42F, 0.12F, 0.12F, frill,
                            Colors.tint(frill, 0.3F));
                    mesh.pop();
                }
            }
            if (bright) {
                mesh.material(Mesh.Material.GLOW);
                // The glow cube sits at z = length, the stem tip in this gill's frame.
                mesh.cube(0F, 0F, length, 1.3F, Colors.alpha(paint.glow(1F), 0.55F + 0.20F * anim.wave(0.20F, g)));
                mesh.material(Mesh.Material.SOLID);
            }
            mesh.pop();
        }
    }

    /** Long pointed elf ear on the side of the head, with a jewelled cuff. */
    private static void elfEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright, float headSink) {
        float twitch = anim.twitch(side * 2.7F + 1.3F);
        float tense = anim.crouching ? 1F : 0F;
        mesh.push();
        // headSink pushes the ear 0.9 further out when a helmet is worn. The y of -3.6 places it
        // on the side of the head, well below HEAD_TOP.
        anchor(mesh, fit, side, 3.7F + headSink, -3.6F, 0.7F);
        mesh.rotY(HALF_PI - 0.4F);
        mesh.rotX(0.20F + twitch * 0.3F - tense * 0.45F);

        int dark = Colors.shade(paint.main(0F), 0.90F);
        int light = paint.accent(0.3F);

        // Three segments, each dropping a touch toward the tip
        float[] len = {2.1F, 2.2F, 2.5F};
        float[] thick = {3.1F, 2.7F, 1.6F, 0.12F};
        float[] wide = {0.95F, 0.80F, 0.60F, 0.20F};
        // Each segment's far end drops by its sink value through frustumSkew, and the translate at
        // the loop's end follows that drop, so the segments chain without gaps.
        float[] sink = {-0.45F, -0.50F, -0.55F};

        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        // This is a straight buried stub at the first segment's full size. It ends 0.02 past the
        // root.
        mesh.frustum(SINK + 0.02F, wide[0], thick[0], wide[0], thick[0], dark, dark);
        mesh.pop();
        for (int s = 0; s < 3; s++) {
            float t0 = s / 3F, t1 = (s + 1) / 3F;
            int shade0 = s == 0 ? dark : paint.main(t0);
            int shade1 = paint.main(t1);
            mesh.frustumSkew(len[s] + 0.05F, wide[s], thick[s], wide[s + 1], thick[s + 1],
                    0F, sink[s], shade0, shade1);
            // Paler inner strip on the first two segments
            if (s < 2) {
                // The strip runs len - 0.25 on the first segment (tt ≈ 0.881) and 80% on the
                // second (tt = 0.8). Its end dimensions and skew are scaled by tt, so it ends
                // where the segment's surface is at that fraction.
                float stripLen = s == 0 ? len[s] - 0.25F : len[s] * 0.8F;
                float tt = stripLen / len[s];
                mesh.push();
                mesh.translate(wide[s] * 0.5F - 0.1F, thick[s] * 0.08F, s == 0 ? 0.25F : 0F);
                mesh.frustumSkew(stripLen, 0.3F, thick[s] * 0.52F, 0.26F,
                        Mth.lerp(tt, thick[s], thick[s + 1]) * (s == 0 ? 0.52F : 0.30F),
                        (wide[s + 1] - wide[s]) * 0.5F * tt, sink[s] * tt, light,
                        Colors.lerp(light, shade1, 0.35F));
                mesh.pop();
            }
            // A cuff with a small gem partway along the middle segment
            if (s == 1) {
                // The cuff sits 35% along the middle segment: thickness lerp(0.35, 2.7, 1.6) ≈
                // 2.315 goes in as width, lerp(0.35, 0.80, 0.60) = 0.73 goes in as depth, and atZ
                // = 2.2 * 0.35 = 0.77.
                elfCuff(mesh, paint, anim, bright, sink[s], Mth.lerp(0.35F, thick[1], thick[2]),
                        Mth.lerp(0.35F, wide[1], wide[2]), len[s] * 0.35F, side);
            }
            // The step includes the sink, so the next segment starts at this segment's lowered
            // end. Each joint then adds another 0.12 rad of droop.
            mesh.translate(0F, sink[s], len[s]);
            mesh.rotX(0.12F);
        }
        mesh.pop();
    }

    /** Gold cuff ring around the ear with a gem that glows when lit. */
    private static void elfCuff(Mesh mesh, Paint paint, Anim anim, boolean bright, float sink,
                                float width, float depth, float atZ, int side) {
        int metal = Colors.opaque(0xE9B949);
        int jewel = paint.glow();
        mesh.push();
        // Scaling the segment's sink by 0.35, the same fraction used for atZ, lowers the cuff to
        // match the skewed segment at that point.
        mesh.translate(0F, sink * 0.35F, atZ);
        mesh.frustum(0.6F, depth + 0.3F, width + 0.32F, depth + 0.30F, width + 0.3F,
                Colors.shade(metal, 0.8F), metal);
        // The gem sits just beyond half the depth, on the cuff's outer side. Its glow cubes share
        // this centre.
        mesh.cube(depth * 0.5F + 0.2F, 0F, 0.3F, 0.5F, jewel);
        if (bright) {
            float pulse = 0.55F + 0.25F * anim.wave(0.13F, side * 1.7F);
            mesh.material(Mesh.Material.GLOW);
            mesh.cube(depth * 0.5F + 0.2F, 0F, 0.3F, 0.75F, Colors.alpha(jewel, 0.75F));
            mesh.cube(depth * 0.5F + 0.2F, 0F, 0.3F, 1.20F, Colors.alpha(jewel, pulse * 0.3F));
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    /** Dragon frill: bony spines fanning out from one root with webbing stretched between them. */
    private static void dragonFrill(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright, float headSink) {
        float twitch = anim.twitch(side * 1.7F + 0.4F);
        // spread combines a slow wave, the twitch, and a -0.4 fold when crouching. It opens the
        // whole fan at once.
        float spread = 0.1F * anim.wave(0.06F, side * 0.8F + anim.seed * 5F)
                + twitch * 0.32F - (anim.crouching ? 0.4F : 0F);
        mesh.push();
        anchor(mesh, fit, side, 3.6F + headSink, -6.0F, 1.4F);

        // Four spines fanning outward from a common root
        float[] lift = {0.86F, 0.42F, 0.0F, -0.38F};
        float[] outward = {0.72F, 0.82F, 0.86F, 0.80F};
        float[] len = {7.8F, 6.7F, 5.5F, 4.1F};
        int spines = lift.length;
        Vector3f hinge = new Vector3f(-0.4F, 0F, 0F);
        var tips = new Vector3f[spines];
        var bends = new Vector3f[spines];
        for (int i = 0; i < spines; i++) {
            // e is the spine's elevation and o its yaw. Spread moves elevation by factors 1.0,
            // 0.7, 0.4 and 0.1 from top to bottom spine, so the top spine moves most.
            float e = lift[i] + spread * (1F - i * 0.30F);
            float o = outward[i] + spread * 0.25F;
            // Built from the sines and cosines of two angles, d always has unit length. Scaling by
            // len[i] places the tip exactly len[i] from the hinge.
            Vector3f d = new Vector3f(Mth.sin(o) * Mth.cos(e), -Mth.sin(e), Mth.cos(o) * Mth.cos(e));
            tips[i] = new Vector3f(d).mul(len[i]).add(hinge);
            // The bend point lies halfway along the spine, shifted 0.15 in x and -0.45 in y, which
            // kinks each spine.
            bends[i] = new Vector3f(d).mul(len[i] * 0.5F).add(hinge).add(0.15F, -0.45F, 0F);
        }

        // Webbing between neighbouring spines
        float thick = 0.24F;
        var mid = new Vector3f();
        int skin = Colors.shade(paint.accent(0F), 0.7F);   // darker skin at the root
        for (int i = 0; i < spines - 1; i++) {
            // With JOML's destination form, the sum is written into mid and tips[i] is left
            // unchanged. mid is the neighbours' average tip, pulled 28% toward the hinge, so the
            // web edge dips between spines.
            tips[i].add(tips[i + 1], mid).mul(0.5F).sub(hinge).mul(0.72F).add(hinge);   // the notch sits closer to the root than the tips
            int bendC = Colors.shade(paint.accent(0.4F), 0.85F);
            int tipC = paint.accent(0.9F);
            int midC = Colors.tint(paint.accent(0.7F), 0.12F);
            // Four slabs fan from the hinge over hinge-bend-tip, hinge-tip-mid, hinge-mid-next tip
            // and hinge-next tip-next bend. Together they cover the gap between two spines.
            mesh.slab(hinge, bends[i], tips[i], thick, skin, bendC, tipC);
            mesh.slab(hinge, tips[i], mid, thick, skin, tipC, midC);
            mesh.slab(hinge, mid, tips[i + 1], thick, skin, midC, tipC);
            mesh.slab(hinge, tips[i + 1], bends[i + 1], thick, skin, tipC, bendC);
        }

        // The spine bones on top
        int bone = paint.main(0.3F);
        int boneTip = Colors.tint(paint.main(1F), 0.3F);
        for (int i = 0; i < spines; i++) {
            // Bones narrow in two pieces: from 1.0 - 0.1i at the hinge, to 0.62 - 0.06i at the
            // bend, to 0.10 at the tip. Lower spines are thinner.
            mesh.segment(hinge, bends[i], 1F - i * 0.10F, 0.62F - i * 0.06F,
                    Colors.shade(bone, 0.85F), bone);
            mesh.segment(bends[i], tips[i], 0.62F - i * 0.06F, 0.10F, bone, boneTip);
        }
        if (bright) {
            float pulse = 0.35F + 0.2F * anim.wave(0.14F, side);
            int g = paint.glow(0.5F);
            mesh.material(Mesh.Material.GLOW);
            for (int i = 0; i < spines; i++) {
                // Only the outer half of each spine, bend to tip, glows, fading to 30% alpha at
                // the tip.
                mesh.segment(bends[i], tips[i], 1F, 0.4F, Colors.alpha(g, pulse), Colors.alpha(g, pulse * 0.3F));
            }
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    private static void batEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side) {
        float twitch = anim.twitch(side * 2.4F + 0.7F);
        // prick is a slow yaw from a seeded wave plus a quarter of the twitch, applied after the
        // roll and pitch.
        float prick = 0.2F * anim.wave(0.045F, side * 1.1F + anim.seed * 6F) + twitch * 0.25F;
        float tense = anim.crouching ? 1F : 0F;
        mesh.push();
        anchor(mesh, fit, side, 2.5F, HEAD_TOP, 0.3F);
        mesh.rotZ(0.6F + twitch * 0.15F + tense * 0.5F);
        mesh.rotX(-0.10F - tense * 0.5F);
        mesh.rotY(prick);
        mesh.pointUp();

        int dark = Colors.shade(paint.main(0F), 0.80F);
        int membrane = paint.accent();
        int ribs = Colors.shade(membrane, 0.78F);

        // Body: three segments bending back toward the tip
        float[] bodyLen = {2.5F, 2.1F, 1.6F};
        float[] bodyThick = {3.3F, 4.4F, 3.3F, 0.6F};
        float[] bodyFront = {1.05F, 0.95F, 0.85F, 0.55F};
        // The first fold is 0. The other two bend back in steps that add up along the chain, as in
        // bunnyEar.
        float[] bodyFold = {0F, -0.12F, -0.20F};
        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        // This base stub uses a width of 2.9 rather than bodyThick[0] at its root, so it starts
        // slightly narrower than the first segment.
        mesh.frustum(SINK + 0.02F, 2.9F, bodyFront[0], bodyThick[0], bodyFront[0], dark, dark);
        mesh.pop();

        // Small ridge near the base of the inner face
        mesh.push();
        // The ridge sits just in front of the front face (-bodyFront/2 - 0.05), offset 0.85 toward
        // one edge and pitched 0.25 rad.
        mesh.translate(-0.85F, -bodyFront[0] * 0.5F - 0.05F, 0.4F);
        mesh.rotX(0.25F);
        mesh.frustum(1.6F, 0.75F, 0.4F, 0.12F, 0.12F, ribs, membrane);
        mesh.pop();

        for (int s = 0; s < 3; s++) {
            mesh.rotX(bodyFold[s]);
            float t0 = s / 3F;
            float t1 = (s + 1) / 3F;
            // The body is 0.06 longer than each step, for overlap. The segment at index 1 is the
            // widest (4.4), giving the bat ear its bulge.
            mesh.frustum(bodyLen[s] + 0.06F, bodyThick[s], bodyFront[s], bodyThick[s + 1], bodyFront[s + 1],
                    s == 0 ? dark : paint.main(t0), paint.main(t1));

            // Inner membrane on the front face of the segment
            float secStart = s == 0 ? 0.4F : 0F;
            float secLen = s == 2 ? bodyLen[s] - 0.65F : bodyLen[s] + 0.06F - secStart;
            float membW1 = s == 2 ? 1.0F : bodyThick[s + 1] * 0.62F;
            mesh.push();
            mesh.translate(0F, -bodyFront[s] * 0.5F + 0.12F, secStart);
            mesh.frustum(secLen,
                    Mth.lerp(secStart / bodyLen[s], bodyThick[s], bodyThick[s + 1]) * 0.62F, 0.3F,
                    membW1, 0.28F, membrane, Colors.tint(membrane, 0.10F));
            // Two ridges across the membrane
            if (s < 2) {
                for (int f = 0; f < 2; f++) {
                    // Two ribs sit at 30% and 70% of the membrane length. Each box is ±27% of the
                    // body width there and 0.3 deep.
                    float fz = secLen * (0.30F + f * 0.40F);
                    float fw = Mth.lerp(fz / secLen, bodyThick[s], bodyThick[s + 1]) * 0.27F;
                    mesh.box(-fw, -0.34F, fz, fw, -0.08F, fz + 0.3F, ribs);
                }
            }
            mesh.pop();

            mesh.translate(0F, 0F, bodyLen[s]);
        }
        mesh.pop();
    }

    private static void mechEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, boolean bright) {
        // Servo notches: snap the twitch and sweep to a few stopped positions
        float angle = Mth.floor(anim.twitch(side * 2.1F + 0.9F) * 4F) / 4F;
        // The wave is rescaled by 0.5 and offset by 0.5, then snapped down to thirds. A wave of
        // 0.2 gives 0.6 * 3 = 1.8, which floors to 1 and yields 0.333.
        float sweep = Mth.floor((anim.wave(0.035F, side * 1.4F + anim.seed * 4F) * 0.5F + 0.5F) * 3F) / 3F;
        float tense = anim.crouching ? 1F : 0F;

        int steel = paint.main();
        int deep = paint.accent();
        int light = paint.glow();
        int brushed = Colors.tint(steel, 0.25F);
        float pulse = 0.6F + 0.25F * anim.wave(0.20F, side);

        mesh.push();
        anchor(mesh, fit, side, 2.4F, HEAD_TOP, 0.4F);

        // Base plate on the head, with four corner studs
        mesh.box(-1.75F, -0.45F, -1.35F, 1.75F, 0.7F, 1.35F, deep);
        mesh.box(-1.25F, -1.05F, -1.0F, 1.25F, -0.4F, 1.0F, Colors.shade(steel, 0.75F));
        for (int s = -1; s <= 1; s += 2) {
            mesh.cube(s * 1.4F, -0.4F, -1.0F, 0.4F, brushed);
            mesh.cube(s * 1.4F, -0.4F, 1.0F, 0.4F, brushed);
        }

        // The ear rises out of the base
        mesh.translate(0F, -0.75F, 0F);
        mesh.rotZ(0.24F + angle * 0.30F + sweep * 0.12F + tense * 0.55F);
        mesh.rotX(-0.12F - tense * 0.55F);
        mesh.pointUp();

        // Metal ear plate with trim along both edges
        mesh.frustum(4.8F, 3.6F, 1.0F, 0.5F, 0.75F, Colors.shade(steel, 0.88F), Colors.shade(steel, 1.12F));
        for (int s = -1; s <= 1; s += 2) {
            // The trim runs from the plate's bottom corners (±1.75) to near its tip (±0.25 at z
            // 4.75), following both slanted edges.
            mesh.segment(new Vector3f(s * 1.75F, 0F, 0.1F),
                    new Vector3f(s * 0.25F, 0F, 4.75F), 0.55F, 0.40F, brushed, brushed);
        }
        mesh.cube(0F, 0F, 4.75F, 0.8F, brushed);

        // Dark inner panel
        mesh.push();
        mesh.translate(0F, -0.42F, 0.55F);
        mesh.frustum(3.4F, 2.3F, 0.3F, 0.35F, 0.3F, deep, deep);
        mesh.pop();

        // Light strips meeting at the top, and a status light
        float ringY = -0.62F;
        var ringL = new Vector3f(-0.9F, ringY, 0.9F);
        var ringR = new Vector3f(0.9F, ringY, 0.9F);
        var vertex = new Vector3f(0F, ringY, 3.6F);
        mesh.segment(ringL, vertex, 0.28F, 0.22F, light, light);
        mesh.segment(ringR, vertex, 0.28F, 0.22F, light, light);

        // Quick blink, staggered between the two sides
        float blink = (anim.time * 0.021F + side * 0.37F + anim.seed) % 1F;
        int core = blink < 0.06F ? Colors.shade(light, 0.35F) : Colors.tint(light, 0.3F);
        mesh.cube(0F, ringY, 0.75F, 0.55F, core);

        if (bright) {
            mesh.material(Mesh.Material.GLOW);
            mesh.segment(ringL, vertex, 0.75F, 0.60F, Colors.alpha(light, pulse * 0.6F), Colors.alpha(light, pulse * 0.35F));
            mesh.segment(ringR, vertex, 0.75F, 0.60F, Colors.alpha(light, pulse * 0.6F), Colors.alpha(light, pulse * 0.35F));
            // While the light is dim its glow halo is skipped too, so the blink also shows in the
            // GLOW layer.
            if (blink >= 0.06F) {
                mesh.cube(0F, ringY, 0.75F, 1.0F, Colors.alpha(light, 0.85F));
                mesh.cube(0F, ringY, 0.75F, 1.7F, Colors.alpha(light, pulse * 0.35F));
            }
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    private static void dogEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side, float headSink) {
        float walkSpeed = anim.walkSpeed;
        // As in bunnyEar, the walk sway is multiplied by walkSpeed and vanishes when standing
        // still. Here the side phase is ±0.6.
        float sway = Mth.sin(anim.walkPos * 0.6662F * 2F + side * 0.6F) * walkSpeed;
        // flap is anim.flight times a factor between 0.5 and 1.0 whenever wave stays within -1..1.
        // The ear is blown back only while flight is nonzero.
        float flap = anim.flight * (0.75F + 0.25F * anim.wave(0.55F, side * 1.3F));
        float twitch = anim.twitch(side * 1.6F + 0.2F);
        int lining = paint.accent();

        mesh.push();
        anchor(mesh, fit, side, 2.5F + headSink, -8.2F, 0.1F);
        // The dog ear hangs from a side anchor, yawed a quarter turn, and is not pointed up like
        // the upright ears.
        mesh.rotY(HALF_PI);
        mesh.translate(0F, 0F, -SINK);
        mesh.rotZ(flap * 0.9F);     // the flap is blown back in flight

        // Wide floppy body folding forward; the lining shows on the inner faces
        float[] seg = {1.9000001F, 1.3F, 3.3F, 1.0F, 0.8F};
        float[] wide = {2.6F, 3.0F, 3.5F, 3.7F, 3.1F, 1.6F};
        // The strong negative folds on segments 1 and 2 fold the ear forward over itself. Flight
        // and walk sway partly undo them, and twitch acts only at the root.
        float[] fold = {0.55F + twitch * 0.2F,
                -1.05F + flap * 0.30F + sway * 0.06F,
                -1.00F + flap * 0.35F + sway * 0.10F,
                0.16F + flap * 0.20F,
                0.12F};
        float[] thick = {0.75F, 0.72F, 0.70F, 0.68F, 0.64F, 0.50F};
        for (int s = 0; s < 5; s++) {
            mesh.rotX(fold[s]);
            // This extra roll on the middle segment stays in effect for segments 3 and 4 as well,
            // since nothing undoes it inside the loop.
            if (s == 2) {
                mesh.rotZ(0.45F);   // the middle folds over to the side
            }
            float t0 = s / 5F, t1 = (s + 1) / 5F;
            int c0 = s == 0 ? Colors.shade(paint.main(0F), 0.85F) : paint.main(t0);
            mesh.frustum(seg[s] + 0.12F, wide[s], thick[s], wide[s + 1], thick[s + 1],
                    c0, paint.main(t1));
            // Lining strip on the inner face
            if (s > 0) {
                mesh.push();
                mesh.translate(0F, thick[s] * 0.5F - 0.05F, 0F);
                // The last segment's lining is shortened to 60% of the segment and narrows to 55%
                // of the end width, rather than 74%.
                float liningWide = s == 4 ? seg[s] * 0.6F : seg[s] + 0.12F;
                float liningEnd = s == 4 ? 0.55F : 0.74F;
                mesh.frustum(liningWide, wide[s] * 0.74F, 0.20F,
                        wide[s + 1] * liningEnd, 0.20F, lining, lining);
                mesh.pop();
            }
            mesh.translate(0F, 0F, seg[s]);
        }
        mesh.pop();
    }

    private static void mouseEar(Mesh mesh, Fit fit, Paint paint, Anim anim, int side) {
        float twitch = anim.twitch(side * 2.9F + 2.0F);
        float tense = anim.crouching ? 1F : 0F;
        mesh.push();
        anchor(mesh, fit, side, 2.9F, HEAD_TOP + 0.1F, 0.5F);
        mesh.rotZ(0.55F + twitch * 0.3F + tense * 0.5F);
        mesh.rotX(-0.06F - tense * 0.45F);
        mesh.rotY(-0.2F);
        mesh.pointUp();
        int dark = Colors.shade(paint.main(0F), 0.82F);
        int lining = paint.accent();

        // A round ear built from bands whose widths follow a circle's outline
        float r = 2.5F;                        // disc radius
        // Bands run from 0.3 to the full diameter of 5. The first 0.3 is skipped so the ear does
        // not start as a zero-width point.
        float near = 0.3F, far = 2 * r;
        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        mesh.frustum(SINK + 0.02F, 1.9F, 0.7F, disc(near, r), 0.7F, dark, dark);
        mesh.pop();

        int segments = 7;
        for (int s = 0; s < segments; s++) {
            // Seven equal bands, each (5 - 0.3) / 7 ≈ 0.671 long. Their widths follow the circle's
            // chord at each end.
            float f0 = near + (far - near) * s / segments;
            float f1 = near + (far - near) * (s + 1) / segments;
            // Chords near the far end shrink toward 0; the floor of 1 keeps the top of the ear
            // blunt rather than a needle.
            float w0 = Math.max(disc(f0, r), 1F);
            float w1 = Math.max(disc(f1, r), 1F);
            float t0 = f0 / (2 * r), t1 = f1 / (2 * r);

            mesh.push();
            mesh.translate(0F, 0F, f0 - near);   // each band starts where the last ended
            mesh.frustum(f1 - f0 + 0.02F, w0, 0.7F,
                    w1, 0.66F, s == 0 ? dark : paint.main(t0), paint.main(t1));
            if (s < segments - 1) {
                // This translate is added on top of the band's start offset inside the same push,
                // so the lining starts at that band's position. The last band gets no lining,
                // which leaves the rim plain.
                mesh.translate(0F, -0.30F, s == 0 ? 0.2F : 0F);
                // Lining width is the chord minus 1.2, never below 0.4. For the first band that is
                // disc(0.5, 2.5) - 1.2 = 3.0 - 1.2 = 1.8.
                float l0 = Math.max(disc(f0 + (s == 0 ? 0.2F : 0F), r) - 1.2F, 0.4F);
                float l1 = Math.max(disc(f1, r) - 1.2F, 0.4F);
                mesh.frustum(f1 - f0 + 0.02F - (s == 0 ? 0.2F : 0F), l0, 0.22F, l1, 0.22F, lining, lining);
            }
            mesh.pop();
        }
        mesh.pop();
    }

    /** Chord width of a circle of radius r at distance f along its diameter. */
    private static float disc(float f, float r) {
        // d is the signed distance from the circle's centre along the diameter. For r 2.5 and f
        // 0.3: d = -2.2 and 6.25 - 4.84 = 1.41, giving a width of about 2.37; at f = r the width
        // is the full 5.
        float d = f - r;
        // For f outside 0..2r the clamp makes the result 0 rather than the square root of a
        // negative number.
        return 2F * Mth.sqrt(Math.max(0F, r * r - d * d));
    }

    /** Branching antler with tines, rooted in a burr on the head. */
    private static void antler(Mesh mesh, Fit fit, Paint paint, int side) {
        mesh.push();
        anchor(mesh, fit, side, 2.2F, HEAD_TOP + 0.3F, 0.4F);
        mesh.rotZ(0.42F);
        mesh.rotX(0.08F);
        mesh.pointUp();

        int burr = paint.accent();
        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        // The burr is a short buried frustum in the accent colour, blended 40% toward the beam's
        // base colour at its top.
        mesh.frustum(1.25F, 2.0F, 2.0F, 1.85F, 1.85F, burr, Colors.lerp(burr, paint.main(0F), 0.4F));
        mesh.pop();

        int segments = 8;
        float segLen = 1.15F;
        for (int s = 0; s < segments; s++) {
            float t0 = (float) s / segments, t1 = (float) (s + 1) / segments;
            // The beam tapers linearly from radius 1.4 to 0.5 over eight steps of 1.15, each drawn
            // 10% longer so the pieces overlap.
            float r0 = Mth.lerp(t0, 1.4F, 0.5F), r1 = Mth.lerp(t1, 1.4F, 0.5F);
            mesh.frustum(segLen * 1.10F, r0, r0, r1, r1, antlerColor(paint, t0), antlerColor(paint, t1));

            // Tines branch from segments 1, 3 and 5, each 0.6 into its segment. Going up they get
            // a smaller lift, a bend that swings negative, and a thinner root.
            switch (s) {
                case 1 -> tine(mesh, paint, 0.6F, 3.0F, 1.15F, 0.25F, 0.85F, t0);
                case 3 -> tine(mesh, paint, 0.6F, 3.3F, 0.75F, -0.10F, 0.75F, t0);
                case 5 -> tine(mesh, paint, 0.6F, 2.7F, 0.55F, -0.35F, 0.62F, t0);
                default -> {
                }
            }

            mesh.translate(0F, 0F, segLen);
            // The beam pitches -0.17 rad per step for the first four segments, then +0.13, so it
            // curves one way and then back. The 0.08 yaw per step adds up to a gentle sideways
            // sweep.
            mesh.rotX(s < 4 ? -0.17F : 0.13F);
            mesh.rotY(0.08F);
        }
        mesh.pop();
    }

    private static void tine(Mesh mesh, Paint paint, float at, float len, float lift, float bend,
                             float root, float t) {
        mesh.push();
        // The tine's transforms stay inside its own push/pop, so the beam loop continues from its
        // own frame.
        mesh.translate(0F, 0F, at);
        mesh.rotX(lift);
        mesh.rotY(bend);
        mesh.frustum(len * 0.58F, root, root, root * 0.72F, root * 0.72F,
                antlerColor(paint, t), antlerColor(paint, t + 0.35F));
        // The first piece is 58% of len but the step is 55%, so the two pieces overlap. The -0.35
        // kink then bends the outer 47% toward the tip.
        mesh.translate(0F, 0F, len * 0.55F);
        mesh.rotX(-0.35F);
        mesh.frustum(len * 0.47F, root * 0.72F, root * 0.72F, 0.10F, 0.10F,
                antlerColor(paint, t + 0.35F), antlerColor(paint, 1F));
        mesh.pop();
    }

    private static int antlerColor(Paint paint, float t) {
        // The blend moves from 80% shade toward a 60% tint by t squared, so the tips lighten
        // faster than the base.
        return Colors.lerp(Colors.shade(paint.main(t), 0.80F),
                Colors.tint(paint.main(t), 0.6F), Mth.clamp(t * t, 0F, 1F));
    }

    /** Curled ram horn: a tapering tube following a tightening spiral, with ridge rings. */
    private static void ramHorn(Mesh mesh, Fit fit, Paint paint, int side, float headSink) {
        // Points along the tube, uniform in angle
        int n = 26;
        float turns = 7.3F;     // total sweep angle in radians
        float rootRad = 3.0F;
        float tipRad = 1.15F;
        mesh.push();
        anchor(mesh, fit, side, 2.7F + headSink * 0.7F, HEAD_TOP + 0.35F, -1.5F);

        var points = new Vector3f[n + 1];
        for (int i = 0; i <= n; i++) {
            // phi runs from 0 to 7.3 rad, a little over one turn. The spiral radius shrinks
            // linearly from 3.0 at the root to 1.15 at the tip.
            float phi = turns * i / n;
            float rad = Mth.lerp(phi / turns, rootRad, tipRad);
            // The coil drifts outward as it turns
            float out = 3.1F * (1F - (float) Math.exp(-phi / 1.5F));
            // The circle is centred at z = rootRad, so at phi 0 the point is exactly the anchor
            // origin, with rad equal to rootRad.
            points[i] = new Vector3f(out, -rad * Mth.sin(phi), rootRad - rad * Mth.cos(phi));
        }

        var dir = new Vector3f();
        var a = new Vector3f();
        var b = new Vector3f();
        points[1].sub(points[0], dir).normalize();
        // The stub runs one unit back from the first point, against the first segment's direction.
        // mul with a fresh destination leaves dir unchanged.
        points[0].sub(dir.mul(1F, new Vector3f()), a);   // a short stub leading into the head
        mesh.segment(a, points[0], 2.4F, 2.4F, Colors.shade(paint.main(0F), 0.80F), Colors.shade(paint.main(0F), 0.85F));

        for (int i = 0; i < n; i++) {
            float t0 = (float) i / n;
            float t1 = (i + 1F) / n;
            float width0 = Mth.lerp(t0, 2.4F, 0.45F);
            float width1 = Mth.lerp(t1, 2.4F, 0.45F);
            int color0 = hornColor(paint, t0);
            int color1 = hornColor(paint, t1);

            // dir is recomputed for each segment as the unit direction to the next point.
            points[i + 1].sub(points[i], dir).normalize();
            // Extend each segment a little so neighbours overlap
            points[i].sub(dir.mul(0.12F, new Vector3f()), a);
            points[i + 1].add(dir.mul(0.12F, new Vector3f()), b);
            mesh.segment(a, b, width0, width1, color0, color1);

            // Ridge rings on every other segment
            if (i % 2 == 1 && i < n - 2) {
                int ring = Colors.lerp(color0, paint.accent(t0), 0.5F);
                points[i].add(dir.mul(0.20F, new Vector3f()), b);
                mesh.segment(points[i], b, width0 + 0.32F, width0 + 0.30F, ring, ring);
            }
        }
        mesh.pop();
    }

    /** Horn colour, lightening toward the tip. */
    private static int hornColor(Paint paint, float t) {
        // The blend moves from slightly shaded toward a 45% tint by t squared, so most of the
        // lightening happens near the tip.
        return Colors.lerp(Colors.shade(paint.main(t), 0.92F), Colors.tint(paint.main(t), 0.45F), t * t);
    }

    /** A single unicorn horn on the forehead, wrapped in a gold spiral band. */
    private static void unicornHorn(Mesh mesh, Fit fit, Paint paint, Anim anim, boolean bright) {
        mesh.push();
        // The unicorn horn does not use anchor: it applies the fit height, forward, scale and tilt
        // itself, with no side offset or mirroring, and puts the tilt on top of a 0.4 rad forward
        // pitch.
        mesh.translate(0F, -8.15F - fit.earsHeight() / 10F, -2.2F - fit.earsForward() / 10F);
        mesh.scale(fit.earsScale() / 100F);
        mesh.rotX(0.4F + fit.earsTilt() * Mth.DEG_TO_RAD);
        mesh.pointUp();

        int gold = paint.accent();
        mesh.push();
        mesh.translate(0F, 0F, -SINK);
        mesh.frustum(1.2F, 2.7F, 2.7F, 2.5F, 2.5F, Colors.shade(gold, 0.8F), gold);
        mesh.pop();

        // The horn: short tapering segments, each twisted a little further
        int segments = 14;
        float segLen = 0.52F;
        // h = 14 * 0.52 = 7.28 is the horn's straight length. The spiral and sparkles below use it
        // to place points along the horn.
        float h = segments * segLen;

        mesh.push();
        // The horn starts 0.4 up inside its own push, so its twisting transforms are undone before
        // the gold band is built.
        mesh.translate(0F, 0F, 0.4F);
        for (int s = 0; s < segments; s++) {
            float t0 = (float) s / segments, t1 = (s + 1F) / segments;
            float r0 = hornWidth(t0);
            float r1 = hornWidth(t1);
            // Blend toward the glow colour near the tip
            int c0 = Colors.lerp(paint.main(t0), paint.glow(t0), t0 * t0 * 0.55F);
            int c1 = Colors.lerp(paint.main(t1), paint.glow(t1), t1 * t1 * 0.55F);
            mesh.frustum(segLen * 1.10F, r0, r0, r1, r1, c0, c1);
            mesh.translate(0F, 0F, segLen);
            // After each step the frame turns 0.32 rad about the horn's axis, 4.48 rad over the
            // whole horn, which twists the segments around the axis.
            mesh.rotZ(0.32F);    // twist around the horn's axis
        }

        if (bright) {
            float pulse = 0.55F + 0.25F * anim.wave(0.12F, 0F);
            int g = paint.glow(1F);
            mesh.material(Mesh.Material.GLOW);
            // Layered glow around the tip
            mesh.cube(0F, 0F, -0.15F, 0.55F, Colors.alpha(g, 0.85F));
            mesh.cube(0F, 0F, -0.25F, 1.2F, Colors.alpha(g, pulse * 0.4F));
            mesh.cube(0F, 0F, -0.35F, 2.0F, Colors.alpha(g, pulse * 0.15F));
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();

        // Gold band spiralling up the horn
        var prev = new Vector3f();
        var cur = new Vector3f();
        int steps = 40;
        for (int s = 0; s <= steps; s++) {
            // t stops at 0.86 of the horn. The angle reaches 15.5 * 0.86 ≈ 13.3 rad, a little over
            // two turns, and the band follows 58% of the horn width.
            float t = (float) s / steps * 0.86F;
            float turns = t * 15.5F;
            float radius = hornWidth(t) * 0.58F;
            cur.set(Mth.cos(turns) * radius, Mth.sin(turns) * radius, 0.4F + t * h);
            // Each step joins the previous point to the current one, so 41 points give 40 band
            // pieces. The first pass only records its point.
            if (s > 0) {
                mesh.segment(prev, cur, Mth.lerp(t, 0.42F, 0.18F), Mth.lerp(t, 0.42F, 0.18F),
                        gold, Colors.tint(gold, 0.15F));
            }
            prev.set(cur);
        }

        if (bright) {
            // Two sparkles orbiting the horn, drifting up and down
            mesh.material(Mesh.Material.GLOW);
            for (int s = 0; s < 2; s++) {
                // The two sparkles are π apart around the horn.
                float turns = anim.time * 0.09F + s * 3.1415927F;
                // Because sine stays within -1..1, t stays within 0.30..0.65, so the sparkles
                // drift only over the middle of the horn.
                float t = 0.30F + 0.35F * (0.5F + 0.5F * Mth.sin(anim.time * 0.05F + s * 2F));
                float radius = hornWidth(t) * 0.5F + 0.9F;
                mesh.cube(Mth.cos(turns) * radius, Mth.sin(turns) * radius, 0.4F + t * h, 0.4F,
                        Colors.alpha(Colors.tint(paint.glow(t), 0.4F), 0.9F));
            }
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    /** Unicorn horn width, tapering from base to tip. */
    private static float hornWidth(float t) {
        return Mth.lerp(t, 2.2F, 0.12F);
    }

    /** Ring floating above the head with gem beads. */
    private static void halo(Mesh mesh, Fit fit, Paint paint, Anim anim, boolean bright) {
        // bob uses the seed as its phase, so its amplitude is 0.3 times the wave value.
        float bob = anim.wave(0.07F, anim.seed * 6F) * 0.3F;
        float spin = anim.time * 0.015F;

        mesh.push();
        // The ring sits 3 units beyond HEAD_TOP, in the same negative-y direction as the helmet
        // lift. It applies the fit offsets directly, like unicornHorn, without anchor.
        mesh.translate(0F, HEAD_TOP - 3.0F + bob - fit.earsHeight() / 10F,
                0.4F - fit.earsForward() / 10F);
        mesh.scale(fit.earsScale() / 100F);
        mesh.rotZ(fit.earsTilt() * Mth.DEG_TO_RAD);
        // Tilt the ring slightly and spin it slowly
        mesh.rotX(-0.28F);
        mesh.rotY(spin);

        int segments = 22;
        float radius = 3.8F;
        var prev = new Vector3f();
        var cur = new Vector3f();
        var a = new Vector3f();
        var b = new Vector3f();
        var dir = new Vector3f();
        for (int s = 0; s <= segments; s++) {
            // s runs up to segments inclusive, so the last angle is 2π and lands back on the first
            // point, closing the ring.
            float angle = s * 2F * 3.1415927F / segments;
            cur.set(Mth.cos(angle) * radius, 0F, Mth.sin(angle) * radius);
            if (s > 0) {
                // normalize(0.18) sets dir to length 0.18, and each piece is lengthened by that
                // much at both ends.
                cur.sub(prev, dir).normalize(0.18F);
                prev.sub(dir, a);
                cur.add(dir, b);  // overlap adjacent tubes so the closed ring has no seam
                float t0 = (s - 1F) / segments;
                float t1 = (float) s / segments;
                mesh.segment(a, b, 0.8F, 0.8F, ring(paint, t0), ring(paint, t1));
            }
            prev.set(cur);
        }

        // Four gem beads evenly spaced around the ring
        for (int g = 0; g < 4; g++) {
            // The beads sit at 0, π/2, π and 3π/2 on the ring's radius, with accent fractions 0,
            // 0.25, 0.5 and 0.75.
            float angle = g * HALF_PI;
            mesh.cube(Mth.cos(angle) * radius, 0F, Mth.sin(angle) * radius, 1.15F, paint.accent(g / 4F));
        }

        if (bright) {
            // Two soft glow layers along the ring
            float pulse = 0.5F + 0.2F * anim.wave(0.10F, 0F);
            mesh.material(Mesh.Material.GLOW);
            // The glow runs over exactly the 22 arcs with no overlap extension. Each arc gets two
            // widths, 1.25 and 2.1, with alpha falling from 55% to 20% of the pulse.
            for (int s = 0; s < segments; s++) {
                float a0 = s * 2F * 3.1415927F / segments;
                float a1 = (s + 1) * 2F * 3.1415927F / segments;
                a.set(Mth.cos(a0) * radius, 0F, Mth.sin(a0) * radius);
                b.set(Mth.cos(a1) * radius, 0F, Mth.sin(a1) * radius);
                int lit = paint.glow((float) s / segments);
                mesh.segment(a, b, 1.25F, 1.25F, Colors.alpha(lit, pulse * 0.55F), Colors.alpha(lit, pulse * 0.55F));
                mesh.segment(a, b, 2.1F, 2.1F, Colors.alpha(lit, pulse * 0.20F), Colors.alpha(lit, pulse * 0.20F));
            }
            mesh.material(Mesh.Material.SOLID);
        }

        mesh.pop();
    }

    private static int ring(Paint paint, float t) {
        // 12.566 is about 4π, so the accent share cycles twice around the ring, between 0 and 0.5,
        // with a mean of 0.25.
        return Colors.lerp(paint.main(t), paint.accent(t),
                0.25F + 0.25F * Mth.sin(t * 12.566F));
    }
}
