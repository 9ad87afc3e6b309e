package cz.gartadex.notears.client.render;

import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.Tint;

import java.util.function.Consumer;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Procedural tails built from chains of frustum segments that sway with time, walking and arm
 * swing. Variants: Demon, Kitsune (nine-tailed fan), Dragon, Mech, Axolotl, and the animal set
 * (cat, fox, wolf, bunny, squirrel, shark, raccoon, mouse). Every colour comes from the
 * {@link Paint} table, and a per-piece height/width ratio shapes each cross-section.
 */
public final class TailRenderer {
    private static final float PI = 3.1415927f;

    private TailRenderer() {}

    /** No tail variant draws translucent geometry. */
    public static boolean usesTranslucency(TailType type) {
        return false;
    }

    /** Tails with emissive parts: Demon, Kitsune, Dragon, Mech and Axolotl. */
    public static boolean usesGlow(TailType type) {
        return switch (type) {
            case DEMON,
                    KITSUNE,
                    DRAGON,
                    MECH,
                    AXOLOTL ->
                true;
            default -> false;
        };
    }

    @FunctionalInterface
    private interface Profile {
        float at(float t);
    }

    @FunctionalInterface
    private interface Coloring {
        int at(float t);
    }

    @FunctionalInterface
    private interface SegmentDecor {
        void decorate(Mesh m, int index, float t, float width, float segLen);
    }

    /** Everything the chain grower needs to know about one tail's silhouette and motion. */
    private record Spec(
            int segments,
            float segLen,
            float startPitch,
            float bend,
            float tipCurl,
            float swayAmp,
            float swaySpeed,
            Profile width,
            float heightRatio,
            Coloring color,
            int tufts) {}

    /** Resolved colours for one tail, or null for no tail. */
    public static Paint paint(TailType type, Tint t, float time) {
        // This switch expression has no default, so every TailType constant must have a case here
        // or it will not compile.
        return switch (type) {
            case DEMON -> new Paint(t, 0x2A1A22, 0xD02A36, 0xFF4040, true, time);
            case KITSUNE -> new Paint(t, 0xF6F2EC, 0xFFFFFF, 0x6FE3FF, false, time);
            case DRAGON -> new Paint(t, 0x2F6B45, 0xC8B04A, 0x7CFF9A, true, time);
            case MECH -> new Paint(t, 0x5C6474, 0x262A33, 0x3DEBFF, false, time);
            case AXOLOTL -> new Paint(t, 0xF79CC2, 0xFFC9E0, 0xFF9CE6, true, time);
            case CAT -> new Paint(t, 0x3A3540, 0xF4F4F4, 0xFFFFFF, false, time);
            case FOX -> new Paint(t, 0xEC7A2C, 0xFAF6F0, 0xFFFFFF, false, time);
            case WOLF -> new Paint(t, 0x9C9CA6, 0x4A4A52, 0xFFFFFF, true, time);
            case BUNNY -> new Paint(t, 0xF6F1EC, 0xDCD2CA, 0xFFFFFF, true, time);
            case SQUIRREL -> new Paint(t, 0xB8622F, 0xF0D2B0, 0xFFFFFF, false, time);
            case SHARK -> new Paint(t, 0x5F7F9E, 0xF2F4F6, 0xFFFFFF, false, time);
            case RACCOON -> new Paint(t, 0xA9A5AC, 0x2A292F, 0xFFFFFF, true, time);
            case MOUSE -> new Paint(t, 0xEDA7B4, 0xD48595, 0xFFFFFF, true, time);
            case NONE -> null;
        };
    }

    /**
     * Draw one tail at the body centre, pushed back by {@code backOffset} and placed and scaled
     * by the tail settings in {@code fit}.
     */
    public static void render(
            Mesh m, TailType type, Tint tint, Anim a, boolean glow, float backOffset, Fit fit) {
        Paint p = paint(type, tint, a.time);
        // Returning before the push keeps the matrix stack balanced for NONE; the pop at the end
        // only runs after a push.
        if (p == null) return;
        m.push();
        // Height and scale come from the fit settings in tenths and percent: tailHeight 20 lowers
        // the root from 10.4 to 8.4, and tailScale 100 gives scale 1.0.
        m.translate(0, 10.4f - fit.tailHeight() / 10f, 1.9f + backOffset);
        m.scale(fit.tailScale() / 100f);

        switch (type) {
            case DEMON -> {
                Spec spec = new Spec(
                        16,
                        1.0f,
                        -0.85f,
                        0.07f,
                        0.1f,
                        0.16f,
                        0.22f,
                        t -> Mth.lerp(t, 0.85f, 0.5f),
                        1.0f,
                        t -> Colors.lerp(p.main(t), p.accent(t), 0.45f * t),
                        0);
                // The spade is drawn at the distal end, still inside the chain's own push, so it
                // inherits the tail's full bend and sway.
                chain(m, a, spec, 0f, null, mm -> spade(mm, p, a, glow, 2.8f, 0.5f));
            }
            case KITSUNE -> {
                for (int side = 0; side < 9; side++) {
                    // tt spreads the nine tails evenly over -1..1 (side 0 gives -1, side 4 gives
                    // 0, side 8 gives 1), so the fan spans ±1.4 rad around Z.
                    float tt = (side - 4) / 4f;
                    // The loop variable is reassigned each pass, so the lambda needs this
                    // effectively final copy.
                    final int ring = side;
                    Spec spec = new Spec(
                            10,
                            1.6f,
                            0.42f,
                            0.085f,
                            0.12f,
                            0.1f,
                            0.08f,
                            t -> 1.2f + 2.9f * bulge(t, 0.8f),
                            1.0f,
                            t -> Colors.lerp(p.main(t), p.glow(t), Mth.clamp((t - 0.7f) * 4f, 0f, 1f)),
                            3);
                    m.push();
                    m.rotZ(tt * 1.4f);
                    m.translate(0, -0.4f, 0);
                    // A phase of side * 0.9 keeps the nine tails swaying out of step with each
                    // other.
                    chain(m, a, spec, side * 0.9f, null, mm -> {
                        if (glow) {
                            float glowA = 0.55f + 0.25f * a.wave(0.2f, ring);
                            mm.material(Mesh.Material.GLOW);
                            mm.cube(0, 0, 0.3f, 2.4f, Colors.alpha(p.glow(1f), glowA));
                            // The outer cube is larger and at 35% of the inner alpha, giving a
                            // soft halo around the tip.
                            mm.cube(0, 0, 0.6f, 3.6f, Colors.alpha(p.glow(1f), glowA * 0.35f));
                            mm.material(Mesh.Material.SOLID);
                        }
                    });
                    m.pop();
                }
            }
            case DRAGON -> {
                Spec spec = new Spec(
                        18,
                        1.15f,
                        -0.95f,
                        0.035f,
                        -0.02f,
                        0.06f,
                        0.06f,
                        t -> Mth.lerp(t, 2.9f, 0.45f),
                        0.92f,
                        t -> Colors.shade(p.main(t), 0.85f + t * 0.25f),
                        0);
                chain(
                        m,
                        a,
                        spec,
                        0f,
                        (mm, i, t, w, len) -> {
                            // Spines on every other segment, shrinking toward the tip.
                            if (i % 2 == 1 && i < 17) {
                                mm.push();
                                mm.translate(0, -w * 0.38f, len * 0.5f);
                                mm.rotX(1.1f);
                                float h = Mth.lerp(t, 1.9f, 0.6f);
                                mm.frustum(
                                        h,
                                        0.45f,
                                        Mth.lerp(t, 1.6f, 0.6f),
                                        0.06f,
                                        0.25f,
                                        p.accent(t),
                                        Colors.tint(p.accent(t), 0.25f));
                                mm.pop();
                            }
                        },
                        mm -> spade(mm, p, a, glow, 3.6f, 0.45f));
            }
            case MECH -> mechTail(m, a, p, glow);
            case AXOLOTL -> axolotlTail(m, a, p, glow);
            case CAT -> {
                Spec spec = new Spec(
                        14,
                        1.15f,
                        -1.05f,
                        0.13f,
                        0.22f,
                        0.09f,
                        0.1f,
                        t -> t < 0.88f
                                ? Mth.lerp(t, 1.5f, 1.15f)
                                : Mth.lerp((t - 0.88f) / 0.12f, 1.2f, 0.55f),
                        1f,
                        t -> t > 0.82f ? p.accent(t) : p.main(t),
                        0);
                chain(m, a, spec, 0f, null, null);
            }
            case FOX -> {
                Spec spec = new Spec(
                        10,
                        1.35f,
                        -1.2f,
                        0.075f,
                        0.1f,
                        0.1f,
                        0.09f,
                        t -> 1.4f + 3.0f * bulge(t, 0.75f),
                        1.0f,
                        t -> Colors.lerp(p.main(t), p.accent(t), Mth.clamp((t - 0.68f) * 6f, 0f, 1f)),
                        5);
                chain(m, a, spec, 0f, null, null);
            }
            case WOLF -> {
                Spec spec = new Spec(
                        10,
                        1.3f,
                        -1.3f,
                        0.05f,
                        0.05f,
                        0.07f,
                        0.25f,
                        t -> 1.3f + 1.9f * bulge(t, 0.8f),
                        1.0f,
                        t -> Colors.lerp(p.main(t), p.accent(t), Mth.clamp((t - 0.72f) * 5f, 0f, 1f)),
                        4);
                chain(m, a, spec, 0f, null, null);
            }
            case BUNNY -> bunnyTail(m, a, p);
            case SQUIRREL -> {
                Spec spec = new Spec(
                        12,
                        1.25f,
                        -0.05f,
                        0.27f,
                        -0.4f,
                        0.06f,
                        0.08f,
                        t -> 1.7f + 3.4f * bulge(t, 0.7f),
                        1.0f,
                        t -> Colors.lerp(p.main(t), p.accent(t), Mth.clamp((t - 0.82f) * 4f, 0f, 0.6f)),
                        6);
                chain(m, a, spec, 0f, null, null);
            }
            case SHARK -> sharkTail(m, a, p);
            case RACCOON -> raccoonTail(m, a, p);
            case MOUSE -> {
                int ring = Colors.shade(p.accent(), 0.9f);
                Spec spec = new Spec(
                        20,
                        0.9f,
                        -1.25f,
                        0.085f,
                        0.3f,
                        0.1f,
                        0.07f,
                        t -> Mth.lerp(t, 0.8f, 0.24f),
                        1.0f,
                        t -> Colors.lerp(p.main(t), p.accent(t), t * 0.5f),
                        0);
                chain(
                        m,
                        a,
                        spec,
                        0f,
                        (mm, i, t, w, len) -> {
                            // A thin ring around the middle of every segment.
                            mm.push();
                            mm.translate(0, 0, len * 0.5f);
                            // The ring is 0.12 wider than the segment on both axes, so it stands
                            // proud of the body surface.
                            mm.frustum(0.14f, w + 0.12f, w + 0.12f, w + 0.12f, w + 0.12f, ring, ring);
                            mm.pop();
                        },
                        null);
            }
            default -> {}
        }
        m.pop();
    }

    // --- Geometry helpers -------------------------------------------------------------------

    /**
     * sin(pi * min(1, t^skew))^0.8: a width envelope that is zero at both ends and peaks where
     * t^skew reaches one half; {@code skew} shifts that peak along the tail.
     */
    private static float bulge(float t, float skew) {
        // t is the fraction along the tail in 0..1. With skew 0.8 the peak falls at t =
        // 0.5^(1/0.8), about 0.42.
        float s = Mth.sin(PI * Math.min(1f, (float) Math.pow(t, skew)));
        // Clamping to zero before pow keeps a slightly negative float sine near t = 1 from
        // producing NaN.
        return (float) Math.pow(Math.max(0f, s), 0.8);
    }

    /**
     * Grow a tail chain of segments from the origin along +Z, each bent by cumulative pitch with the
     * sway weight rising toward the tip — the shared spine every variant builds on. {@code decor}
     * fires after each segment (spines, rings, fur volumes); {@code tip} draws the finale at the
     * distal end. The chain pushes and pops its own matrix.
     */
    private static void chain(
            Mesh m, Anim a, Spec s, float phase, SegmentDecor decor, Consumer<Mesh> tip) {
        chain(m, a, s, phase, decor, tip, true);
    }

    private static void chain(
            Mesh m, Anim a, Spec s, float phase, SegmentDecor decor, Consumer<Mesh> tip, boolean solid) {
        int n = s.segments();
        // Lift is zero when standing, rises with walk speed, and bobs with walk position. It is
        // tripled below together with a 0.25 rad crouch offset.
        float lift = a.walkSpeed * 0.05f + Mth.sin(a.walkPos * 0.6662f * 2f) * a.walkSpeed * 0.035f;
        m.push();
        m.rotX(s.startPitch() + lift * 3f + (a.crouching ? 0.25f : 0f));
        for (int i = 0; i < n; i++) {
            // t0 and t1 are the segment's start and end fractions; with n = 16 the first segment
            // covers 0..0.0625.
            float t0 = (float) i / n;
            float t1 = (float) (i + 1) / n;
            // Sway weight grows along the chain. With n = 16 it is about 0.39 on the first segment
            // and exactly 1.0 on the last, so the root barely moves.
            float amp = 0.35f + 0.65f * t1;
            // Subtracting i * 0.42 from the phase delays each segment behind the previous one, so
            // the wave travels toward the tip. Arm swing adds a steady sideways lean on top.
            float yaw = (Mth.sin(a.time * s.swaySpeed() - i * 0.42f + phase) * s.swayAmp()
                            + a.swing * 0.28f)
                    * amp;
            float pitch = (i == 0 ? 0f : s.bend())
                    + (i >= n - 3 ? s.tipCurl() : 0f)
                    + Mth.cos(a.time * s.swaySpeed() * 0.7f - i * 0.35f + phase) * s.swayAmp() * 0.25f * amp;
            // Rotations accumulate because the matrix is never reset per segment. Demon's 15 bends
            // of 0.07 add up to 1.05 rad before tip curl. The first segment takes only startPitch.
            if (i > 0) m.rotX(pitch);
            m.rotY(yaw);
            float w0 = s.width().at(t0);
            float w1 = s.width().at(t1);
            int c0 = s.color().at(t0);
            int c1 = s.color().at(t1);
            // Segments are drawn 14% longer than the step between them, so they overlap and no
            // gaps open at bent joints.
            if (solid) m.frustum(s.segLen() * 1.14f, w0, w0 * s.heightRatio(), w1, w1 * s.heightRatio(), c0, c1);
            if (s.tufts() > 0) tufts(m, s.tufts(), i, (w0 + w1) * 0.5f, s.segLen(), Colors.lerp(c0, c1, 0.5f));
            // Decor runs before the advance, so its origin is the segment start. It receives the
            // mid-segment t and mean width, and must leave the matrix as it found it.
            if (decor != null) decor.decorate(m, i, (t0 + t1) * 0.5f, (w0 + w1) * 0.5f, s.segLen());
            // The tip is drawn after the final advance, at the distal end.
            m.translate(0, 0, s.segLen());
        }
        if (tip != null) tip.accept(m);
        m.pop();
    }

    /** A ring of fur-tuft volumes around one segment, alternating lighter and darker shades. */
    private static void tufts(Mesh m, int count, int i, float width, float segLen, int c) {
        for (int k = 0; k < count; k++) {
            // Tufts are spaced evenly around the segment, and i * 0.95 rotates each ring so tufts
            // on adjacent segments do not line up.
            float turn = k * (6.2831855f / count) + i * 0.95f;
            float rake = 0.5f + 0.15f * Mth.sin(i * 3.1f + k * 1.7f);
            m.push();
            // (k + i) % 2 alternates each tuft between 15% and 50% along the segment and between a
            // lighter and a darker shade, giving a staggered pattern.
            m.translate(0, 0, segLen * (0.15f + 0.35f * ((k + i) % 2)));
            m.rotZ(turn);
            m.translate(0, -width * 0.26f, 0);
            m.rotX(rake);
            int c2 = (k + i) % 2 == 0 ? Colors.tint(c, 0.1f) : Colors.shade(c, 0.92f);
            m.frustum(width * 0.55f, width * 0.5f, width * 0.5f, 0.14f, 0.14f, c2, Colors.tint(c2, 0.08f));
            m.pop();
        }
    }

    // --- Variants ---------------------------------------------------------------------------

    /** Plated segments over a dark core with a pulsing light strip, ending in a flared blade tip. */
    private static void mechTail(Mesh m, Anim a, Paint p, boolean glow) {
        int metal = p.main();
        int dark = p.accent();
        int light = p.glow();
        Spec spec = new Spec(
                12,
                1.25f,
                -1.0f,
                0.1f,
                0.12f,
                0.1f,
                0.12f,
                t -> Mth.lerp(t, 2.0f, 0.95f),
                0.85f,
                t -> metal,
                0);
        chain(
                m,
                a,
                spec,
                0f,
                (mm, i, t, w, len) -> {
                    // The plate height matches the 0.85 height ratio in the spec, because the
                    // chain's own body is not drawn for this tail (solid is false below).
                    float segH = w * 0.85f;
                    // Dark joint between plates.
                    mm.push();
                    // The joint starts 0.12 behind the segment origin, so it fills the gap between
                    // the previous plate and this one.
                    mm.translate(0, 0, -0.12f);
                    mm.frustum(0.5f, w * 0.62f, segH * 0.62f, w * 0.62f, segH * 0.62f, dark, dark);
                    mm.pop();
                    // Alternate plate tones read as stacked armor segments.
                    int plate = i % 2 == 0 ? metal : Colors.shade(metal, 0.9f);
                    mm.push();
                    mm.translate(0, 0, 0.2f);
                    mm.frustum(
                            len - 0.15f,
                            w,
                            segH,
                            w * 0.9f,
                            segH * 0.9f,
                            Colors.shade(plate, 1.08f),
                            Colors.shade(plate, 0.92f));
                    // Hinge pins on the flanks.
                    for (int side = -1; side <= 1; side += 2) {
                        mm.cube(side * w * 0.5f, 0, len * 0.4f, 0.32f, Colors.tint(metal, 0.3f));
                    }
                    // A light strip on each plate; its pulse travels along the tail over time.
                    float pulse = Math.max(0f, Mth.sin(t * 9f - a.time * 0.22f));
                    int glowW = Colors.lerp(Colors.shade(light, 0.55f), Colors.tint(light, 0.4f), pulse);
                    // This offset stays within the push opened for the plate, so the strip sits on
                    // the plate's underside edge and the pop at the end undoes both moves.
                    mm.translate(0, -segH * 0.5f - 0.06f, len * 0.15f);
                    mm.frustum(len * 0.55f, 0.32f, 0.2f, 0.32f, 0.2f, glowW, glowW);
                    if (glow) {
                        mm.material(Mesh.Material.GLOW);
                        mm.frustum(
                                len * 0.55f,
                                0.8f,
                                0.6f,
                                0.8f,
                                0.6f,
                                Colors.alpha(light, 0.25f + 0.55f * pulse),
                                Colors.alpha(light, 0.25f + 0.55f * pulse));
                        // Each glow block switches back to SOLID, so the following plates and the
                        // tip are not drawn with the glow material.
                        mm.material(Mesh.Material.SOLID);
                    }
                    mm.pop();
                },
                mm -> {
                    int edge = Colors.tint(metal, 0.3f);
                    mm.frustum(0.9f, 0.7f, 0.45f, 2.6f, 0.35f, dark, edge);
                    mm.push();
                    mm.translate(0, 0, 0.88f);
                    mm.frustum(2.0f, 2.6f, 0.35f, 0.05f, 0.18f, edge, Colors.tint(edge, 0.3f));
                    mm.pop();
                    mm.push();
                    mm.translate(0, 0, 0.5f);
                    mm.frustum(1.6f, 0.9f, 0.5f, 0.1f, 0.3f, light, Colors.tint(light, 0.3f));
                    mm.pop();
                    if (glow) {
                        float core = 0.55f + 0.25f * a.wave(0.2f, 1f);
                        mm.material(Mesh.Material.GLOW);
                        mm.push();
                        mm.translate(0, 0, 0.4f);
                        mm.frustum(
                                1.9f,
                                1.6f,
                                1.0f,
                                0.3f,
                                0.6f,
                                Colors.alpha(light, core * 0.7f),
                                Colors.alpha(light, core * 0.3f));
                        mm.pop();
                        mm.material(Mesh.Material.SOLID);
                    }
                },
                false);
    }

    /**
     * A round pom: a boxy core wrapped in radial fur tufts, twitching and wagging with walking
     * and arm swing.
     */
    private static void bunnyTail(Mesh m, Anim a, Paint p) {
        float twitch = a.twitch(0.70f);
        float wag =
                twitch * 0.45f * Mth.sin(a.time * 1.3f)
                        + Mth.sin(a.walkPos * 0.6662f * 2f) * a.walkSpeed * 0.15f
                        + a.swing * 0.25f;
        m.push();
        m.translate(0, -0.6f, 1.5f);
        m.rotY(wag);
        m.rotX(Math.abs(wag) * 0.4f + (a.crouching ? 0.2f : 0f));

        int c = p.main(0.5f);
        int core = Colors.shade(c, 0.93f);
        // Solid core: three crossed boxes approximating a rounded cube.
        m.box(-1.7f, -1.7f, -1.15f, 1.7f, 1.7f, 1.15f, core);
        m.box(-1.15f, -1.7f, -1.7f, 1.15f, 1.7f, 1.7f, core);
        m.box(-1.7f, -1.15f, -1.7f, 1.7f, 1.15f, 1.7f, core);

        // Fur: tufts pointing outward along golden-angle spiral points on a unit sphere; points
        // with z below -0.6 are skipped.
        Vector3f a0 = new Vector3f();
        Vector3f a1 = new Vector3f();
        int n = 34;
        for (int i = 0; i < n; i++) {
            // y steps evenly from 1 - 1/n down to -1 + 1/n. Turning by about 2.4 rad per point
            // (the golden angle) spreads the 34 directions evenly over the sphere.
            float y = 1f - 2f * (i + 0.5f) / n;
            float r = Mth.sqrt(1f - y * y);
            float az = i * 2.39996f;
            a1.set(Mth.cos(az) * r, y, Mth.sin(az) * r);
            // Directions pointing toward -Z, back toward the body, get no tuft.
            if (a1.z < -0.6f) continue;
            float len = 2.25f + 0.25f * Mth.sin(i * 1.7f);
            // a0 must copy the unit direction before a1 is scaled. Each tuft runs from 0.8 to
            // between 2.0 and 2.5 units out. The vectors are reused for every tuft.
            a0.set(a1).mul(0.8f);
            a1.mul(len);
            // Vary fur shading across points so the fur isn't one flat colour.
            int tuft = i % 3 == 0 ? Colors.tint(c, 0.15f) : i % 3 == 1 ? c : Colors.shade(c, 0.9f);
            m.segment(a0, a1, 1.45f, 0.95f, tuft, Colors.tint(tuft, 0.1f));
        }
        m.pop();
    }

    /**
     * A tapering shaft with a belly band, one fin on the second segment and a forked tail fin
     * with unequal lobes.
     */
    private static void sharkTail(Mesh m, Anim a, Paint p) {
        int belly = p.accent();
        int segs = 8;
        float hr = 1.2f;
        Profile w = t -> Mth.lerp((float) Math.pow(t, 0.85), 3.0f, 0.85f);
        Spec spec = new Spec(segs, 1.35f, -0.6f, 0.07f, 0f, 0.16f, 0.13f, w, hr, t -> p.main(t), 0);
        Vector3f f0 = new Vector3f();
        Vector3f f1 = new Vector3f();
        Vector3f f2 = new Vector3f();
        chain(
                m,
                a,
                spec,
                0f,
                (mm, i, t, wd, len) -> {
                    // The chain passes only the mean width, so the end widths are recomputed from
                    // the same profile on the same segs grid to keep the band matched to the body.
                    float w0 = w.at((float) i / segs);
                    float w1 = w.at((i + 1f) / segs);
                    float h0 = w0 * hr;
                    float h1 = w1 * hr;
                    // Belly band, offset from the centre and skewed to follow the taper.
                    mm.push();
                    mm.translate(0, h0 * 0.31f, 0.02f);
                    mm.frustumSkew(
                            len * 1.12f,
                            w0 * 1.04f,
                            h0 * 0.42f,
                            w1 * 1.04f,
                            h1 * 0.42f,
                            0f,
                            (h1 - h0) * 0.31f,
                            belly,
                            belly);
                    mm.pop();
                    // A single tall fin on the second segment.
                    if (i == 1) {
                        float h = wd * hr;
                        int base = p.main(t);
                        int fin = Colors.shade(base, 0.9f);
                        f0.set(0, -h * 0.45f, -0.6f);
                        f1.set(0, -h * 0.45f - 3f, len * 1.6f);
                        f2.set(0, -h * 0.45f, len * 1.5f);
                        mm.slab(f0, f1, f2, 0.5f, fin, Colors.tint(fin, 0.12f), fin);
                    }
                },
                mm -> {
                    int fin = p.main(1f);
                    int edge = Colors.shade(fin, 0.85f);
                    // Fork: a longer lobe on one side, a shorter one on the other, and a short stub.
                    f0.set(0, -0.4f, -0.6f);
                    f1.set(0, -4.0f, 2.2f);
                    f2.set(0, -0.1f, 1.1f);
                    mm.slab(f0, f1, f2, 0.55f, fin, edge, fin);
                    f0.set(0, 0.4f, -0.6f);
                    f1.set(0, 2.8f, 1.8f);
                    f2.set(0, 0.1f, 1.1f);
                    mm.slab(f0, f1, f2, 0.55f, fin, edge, fin);
                    mm.frustum(1.3f, 0.85f, 1.0f, 0.5f, 0.5f, fin, fin);
                });
    }

    /** Bushy ringtail: tufted segments with dark bands and a dark tip. */
    private static void raccoonTail(Mesh m, Anim a, Paint p) {
        int segs = 14;
        Profile w = t -> 1.4f + 2.4f * bulge(t, 0.85f);
        Spec spec = new Spec(segs, 1.12f, -1.15f, 0.065f, 0.08f, 0.08f, 0.1f, w, 1f, t -> p.main(t), 0);
        chain(
                m,
                a,
                spec,
                0f,
                (mm, i, t, sw, len) -> {
                    // Dark bands: every other segment pair plus the tip, like raccoon rings.
                    boolean dark = (i >= 2 && (i / 2) % 2 == 1) || i == segs - 1;
                    int c = dark ? p.accent(t) : p.main(t);
                    if (dark) {
                        float w0 = w.at((float) i / segs) + 0.12f;
                        float w1 = w.at((i + 1f) / segs) + 0.12f;
                        mm.push();
                        // The sleeve starts 0.04 early and runs 1.2 segment lengths with 0.12
                        // extra width, so it covers the body segment fully.
                        mm.translate(0, 0, -0.04f);
                        // Slightly wider sleeve over the segment for the band.
                        mm.frustum(len * 1.2f, w0, w0, w1, w1, c, c);
                        mm.pop();
                    }
                    // Tufts are drawn here rather than through the spec, so they take the band
                    // colour instead of the chain colour.
                    tufts(mm, 4, i, sw, len, c);
                },
                null);
    }

    /** Tall flattened tail with a fin strip on both edges, optionally with glowing rims. */
    private static void axolotlTail(Mesh m, Anim a, Paint p, boolean glow) {
        int gill = p.accent();
        Spec spec = new Spec(
                14,
                0.95f,
                -0.75f,
                0.035f,
                0.04f,
                0.14f,
                0.15f,
                t -> Mth.lerp(t, 1.8f, 0.45f),
                1.6f,
                t -> p.main(t),
                0);
        chain(
                m,
                a,
                spec,
                0f,
                (mm, i, t, w, len) -> {
                    // Fin height follows a bulge along the tail; one fin strip on each edge.
                    float body = w * 1.6f;
                    // t reaches about 0.96 on the last segment. Scaling by 1.05 and clamping
                    // brings it to 1, where bulge is zero and the fin shrinks to its 0.3 minimum.
                    float h = 2.3f * bulge(Mth.clamp(t * 1.05f, 0f, 1f), 0.9f) + 0.3f;
                    for (int side = -1; side <= 1; side += 2) {
                        mm.push();
                        // Each strip is centred half its height beyond the body edge, minus 0.25,
                        // so it overlaps the body slightly instead of floating.
                        mm.translate(0, side * (body * 0.5f + h * 0.5f - 0.25f), 0);
                        mm.frustum(len * 1.14f, 0.32f, h, 0.3f, h, gill, Colors.tint(gill, 0.12f));
                        // Glowing rim along the fin's outer edge.
                        if (glow) {
                            mm.material(Mesh.Material.GLOW);
                            // This shift stays within the side's push, so it moves the rim to the
                            // fin's outer edge and is undone by the pop.
                            mm.translate(0, side * h * 0.5f, 0);
                            float gO = 0.35f + 0.2f * a.wave(0.2f, i * 0.5f);
                            mm.frustum(len * 1.14f, 0.5f, 0.45f, 0.5f, 0.45f, Colors.alpha(p.glow(t), gO), Colors.alpha(p.glow(t), gO));
                            mm.material(Mesh.Material.SOLID);
                        }
                        mm.pop();
                    }
                },
                mm -> mm.frustum(0.9f, 0.45f, 0.75f, 0.1f, 0.2f, p.main(1f), gill));
    }

    /**
     * Spade-shaped tail tip: a neck widening to {@code width}, then a blade tapering to a point,
     * with an optional pulsing glow shell.
     */
    private static void spade(Mesh m, Paint p, Anim a, boolean glow, float width, float thick) {
        int c = p.accent(1f);

        // Neck, widening toward the blade.
        m.frustum(1.2f, 0.5f, thick, width, thick * 0.9f, Colors.shade(c, 0.85f), c);

        // Blade, narrowing to a point.
        m.push();
        m.translate(0, 0, 1.15f);
        // The blade starts at 1.15, inside the 1.2-long neck, so the two overlap by 0.05 and show
        // no seam.
        m.frustum(width * 0.6f, width, thick * 0.9f, 0.05f, thick * 0.5f, c, Colors.tint(c, 0.2f));
        m.pop();

        // Glow shell slightly larger than the neck and blade.
        if (glow) {
            float t = 0.45f + 0.2f * a.wave(0.18f, 0f);
            int hot = p.glow(1f);
            m.material(Mesh.Material.GLOW);
            // The shell's dimensions are 0.3 to 0.6 larger than the neck and blade, so it encloses
            // them rather than z-fighting with them.
            m.frustum(1.25f, 0.9f, thick + 0.5f, width + 0.6f, thick + 0.45f, Colors.alpha(hot, t * 0.6f), Colors.alpha(hot, t));
            m.push();
            m.translate(0, 0, 1.15f);
            m.frustum(width * 0.6f + 0.4f, width + 0.6f, thick + 0.45f, 0.3f, thick + 0.3f, Colors.alpha(hot, t), Colors.alpha(hot, t * 0.5f));
            m.pop();
            m.material(Mesh.Material.SOLID);
        }
    }
}
