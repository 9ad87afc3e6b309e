package cz.gartadex.notears.client.render;

import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.Tint;
import cz.gartadex.notears.cosmetic.WingType;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Builds cosmetic wings on both sides of the back: feathered wings (angel,
 * phoenix, void, raven) made of bones and individual feathers, membrane wings
 * (bat, dragon, demon) stretched between finger bones, insect wings
 * (butterfly, fairy, moth, bee) made of a fore- and a hindwing pane, and a
 * mechanical wing with fanned blades. Fairy and bee wings are see-through.
 */
public final class WingsRenderer {
    private WingsRenderer() {
    }

    /** Whether this wing type is drawn translucent. */
    public static boolean usesTranslucency(WingType type) {
        // Must agree with Insect.seeThrough, which picks the translucent material for the same two
        // kinds.
        return type == WingType.FAIRY || type == WingType.BEE;
    }

    /** Whether this wing type has glow effects. */
    public static boolean usesGlow(WingType type) {
        return switch (type) {
            case NONE, BAT, DRAGON, RAVEN, BEE -> false;
            default -> true;
        };
    }

    private static final float PI = 3.1415927f;
    private static final float HALF_PI = 1.5707964f;

    /** The folded resting pose of a feathered wing. */
    private static final float FOLD_SWEEP = -0.22f;
    private static final float FOLD_ARM = -1.02f;
    private static final float FOLD_TILT = 0.04f;
    private static final float FOLD_HAND = 2.7f;
    private static final float FOLD_HAND_TWIST = -0.08f;

    /** Where the wing is anchored on the back. */
    private static final float ATTACH_X = 1.4f;
    private static final float ATTACH_RISE = 2.3f;
    private static final float ATTACH_BACK = 2f;

    /** The colours of a wing type, or null when there is no wing. */
    public static Paint paint(WingType type, Tint tint, float time) {
        return switch (type) {
            case NONE -> null;
            case ANGEL -> new Paint(tint, 0xF9F9FF, 0xE2E8F2, 0xFFE07A, true, time);
            case PHOENIX -> new Paint(tint, 0xFF6A1F, 0xFFE066, 0xFFB23C, true, time);
            case BAT -> new Paint(tint, 0x3A2E2A, 0x5E4C46, 0xFFFFFF, true, time);
            case BUTTERFLY -> new Paint(tint, 0x2F86FF, 0x0C0C16, 0xBFF4FF, false, time);
            case FAIRY -> new Paint(tint, 0xF2B8FF, 0x8EF2FF, 0xFFFFFF, false, time);
            case MECH -> new Paint(tint, 0x5C6474, 0x2E323C, 0x3DEBFF, false, time);
            case MOTH -> new Paint(tint, 0xCDEFB2, 0x86B867, 0xF6FFA6, false, time);
            case DRAGON -> new Paint(tint, 0x2F6B45, 0x62AC72, 0x8CFFB0, true, time);
            case RAVEN -> new Paint(tint, 0x2A2A36, 0x3A3A4A, 0x7C74FF, true, time);
            case DEMON -> new Paint(tint, 0x1E1418, 0x8E1824, 0xFF3A3A, true, time);
            case BEE -> new Paint(tint, 0xE4F3FF, 0xB4CEE6, 0xFFFFFF, false, time);
            case VOID -> new Paint(tint, 0x2A1F3A, 0x14101C, 0xB84CFF, true, time);
        };
    }

    /**
     * Emits both wings, the left one mirrored.
     *
     * @param glow whether glow layers are drawn
     * @param lift extra distance from the back
     * @param fit  wing scale and vertical placement
     */
    public static void render(Mesh mesh, WingType type, Tint tint, Anim anim, boolean glow, float lift,
            Fit fit) {
        Paint paint = paint(type, tint, anim.time);
        // NONE yields no paint, so the NONE branch of the switch below is never reached.
        if (paint == null) {
            return;
        }

        // side is -1 and then 1. The offset is applied before the mirror, so the left wing sits at
        // -ATTACH_X. The push and pop keep the mirror and scale from reaching the other side.
        for (int side = -1; side <= 1; side += 2) {
            mesh.push();
            // wingsHeight counts tenths of a unit and lowers the anchor. A value of 10 moves it
            // from a rise of 2.3 down to 1.3.
            mesh.translate(side * ATTACH_X, ATTACH_RISE - fit.wingsHeight() / 10f,
                    ATTACH_BACK + lift);
            if (side < 0) {
                mesh.mirrorX();
            }
            // wingsScale is a percentage: 100 draws the wing at its modelled size, 50 at half.
            mesh.scale(fit.wingsScale() / 100f);

            switch (type) {
                case ANGEL -> featherWing(mesh, paint, anim, glow, FeatherLook.ANGEL, 1f);
                case PHOENIX -> featherWing(mesh, paint, anim, glow, FeatherLook.PHOENIX, 1.08f);
                case VOID -> featherWing(mesh, paint, anim, glow, FeatherLook.VOID, 1.05f);
                case RAVEN -> featherWing(mesh, paint, anim, glow, FeatherLook.RAVEN, 0.98f);
                // Only the demon passes glow through and gets dark, longer hooks. Bat and dragon
                // never draw membrane glow whatever glow is.
                case BAT -> membraneWing(mesh, paint, anim, false, 0.8f,
                        new float[]{7.5f, 8.5f, 7.5f, 6f},
                        new float[]{-0.25f, 0.35f, 0.9f, 1.45f}, false);
                case DRAGON -> membraneWing(mesh, paint, anim, false, 1.15f,
                        new float[]{10f, 9.5f, 8f},
                        new float[]{-0.2f, 0.55f, 1.25f}, false);
                case DEMON -> membraneWing(mesh, paint, anim, glow, 1.05f,
                        new float[]{9.5f, 9.5f, 8f},
                        new float[]{-0.3f, 0.5f, 1.2f}, true);
                case BUTTERFLY -> insectWing(mesh, paint, anim, glow, Insect.BUTTERFLY);
                case MOTH -> insectWing(mesh, paint, anim, glow, Insect.MOTH);
                case FAIRY -> insectWing(mesh, paint, anim, glow, Insect.FAIRY);
                case BEE -> insectWing(mesh, paint, anim, glow, Insect.BEE);
                case MECH -> mechWing(mesh, paint, anim, glow);
                case NONE -> {
                }
            }
            mesh.pop();
        }
    }

    // ---- shared joint math ----

    /** Spread eased with smoothstep; 0 shows the resting fold. */
    private static float foldedSpread(Anim anim) {
        // Spread below 0.18 stays fully folded, and the rest is remapped to 0..1 and eased. Spread
        // 0.59 gives (0.59 - 0.18) / 0.82 = 0.5, which smoothstep keeps at 0.5. Spread 0.345 gives
        // about 0.2, which eases to 0.104.
        float spread = Mth.clamp((anim.spread - 0.18f) / 0.82f, 0f, 1f);
        return spread * spread * (3f - 2f * spread);
    }

    // ---- bird wings: bone + real feathers ----

    /** Which colours the feathers use; the geometry is shared. */
    private enum FeatherLook {
        ANGEL, PHOENIX, VOID, RAVEN
    }

    /**
     * A bird wing: an upper arm out of the shoulder with secondaries and two
     * rows of coverts, then a forearm carrying the primaries and a row of
     * coverts. Spreading swings the wing out and opens the forearm.
     */
    private static void featherWing(Mesh mesh, Paint paint, Anim anim,
            boolean glow, FeatherLook look, float proportion) {
        float extend = foldedSpread(anim);
        float feathers = anim.flap;   // flap angle at the shoulder

        // The fold is the resting pose; unfold swings the whole wing up and out.
        mesh.rotY(Mth.lerp(extend, FOLD_SWEEP, -0.3f));
        mesh.rotZ(Mth.lerp(extend, FOLD_ARM, -0.3f) + feathers);
        mesh.rotX(Mth.lerp(extend, FOLD_TILT, 0.06f));

        float flare = Mth.lerp(extend, 1.22f, 1f); // primaries are longer while folded
        float upperScale = 6.5f * proportion;
        float forearmScale = 7.5f * proportion * Mth.lerp(extend, 1.15f, 1f);

        // Upper arm: shoulder → elbow.
        bone(mesh, upperScale, 2.1f, 1.6f,
                Colors.shade(paint.accent(0f), 0.92f), paint.accent(0.25f));

        // Secondaries hang from the upper arm.
        int secondaries = 7;
        // The secondaries loop needs at least two feathers for the same reason.
        for (int i = 0; i < secondaries; i++) {
            float t = i / (secondaries - 1f);
            float x = 0.4f + t * (upperScale - 0.8f);
            float length = Mth.lerp(t, 6.5f, 8.8f) * proportion * Mth.lerp(extend, 1.12f, 1f);
            float droop = Mth.lerp(t, 0.16f, 0.06f);
            // Folded, rotZ(-lag) in feather undoes the shoulder's FOLD_ARM turn. Apart from the
            // small tilt in between, each secondary hangs at its droop plus the flap angle.
            // Spread, the lag fans from -0.08 to 0.16 along the arm.
            float lag = Mth.lerp(extend, FOLD_ARM - droop, Mth.lerp(t, -0.08f, 0.16f));
            feather(mesh, paint, anim, look, glow, x, length, 1.95f * proportion,
                    lag, i * 0.11f, 0.15f + t * 0.3f, i);
        }
        // Two rows of coverts over the upper arm.
        coverts(mesh, paint, anim, look, upperScale, 6, 3.8f * proportion, 1f,
                extend, 0.1f, -1.12f);
        coverts(mesh, paint, anim, look, upperScale, 7, 2.2f * proportion, 1.35f,
                extend, 0f, -1.12f);

        // Forearm: elbow → wrist.
        mesh.translate(upperScale - 0.25f, 0f, 0f);
        // The forearm takes 0.35 of the shoulder flap on top of it.
        mesh.rotZ(Mth.lerp(extend, FOLD_HAND, -0.12f) + feathers * 0.35f);
        mesh.rotY(Mth.lerp(extend, FOLD_HAND_TWIST, 0.08f));

        bone(mesh, forearmScale, 1.6f, 0.7f,
                paint.accent(0.3f), paint.accent(0.6f));

        // Primaries along the forearm, each one long feather.
        float handLift = FOLD_HAND + FOLD_ARM; // folded fan angle of the primaries
        int primaries = 8;
        for (int i = 0; i < primaries; i++) {
            float t = i / (primaries - 1f);
            float x = 0.3f + t * (forearmScale - 0.4f);
            // Primary length peaks at t = 0.625, where the sine reaches 1. Before proportion and
            // flare it is 9.2 at the root, 13.2 at the peak and about 11.55 at the tip.
            float length = (9.2f + 4f * Mth.sin(t * PI * 0.8f)) * proportion * flare;
            float spl = Mth.lerp(t, -0.04f, 0.06f);
            // handLift is the sum of the shoulder and forearm fold turns (2.7 - 1.02 = 1.68). The
            // folded sweep cancels both, so each primary is left at spl plus the flap terms.
            // Spread, the primaries fan from 0.22 to 1.18 rad.
            float sweep = Mth.lerp(extend, handLift - spl, Mth.lerp(t, 0.22f, 1.18f));
            feather(mesh, paint, anim, look, glow, x, length, 2.0f * proportion,
                    sweep, 0.05f + i * 0.11f, 0.45f + t * 0.55f, i + secondaries);
        }
        // Coverts over the forearm.
        coverts(mesh, paint, anim, look, forearmScale, 6, 3.4f * proportion, 1f,
                extend, 0.3f, handLift - 0.1f);
    }

    /**
     * One feather: a thin shaft, a vane that widens and then tapers to the
     * tip, and an optional glow shell over the tip. {@code check} offsets the
     * sway phase per feather.
     */
    private static void feather(Mesh mesh, Paint paint, Anim anim, FeatherLook look,
            boolean glow, float x, float length, float width, float sweep,
            float helix, float palette, int check) {
        int cover = paint.accent(palette);
        int vane = paint.main(palette);
        int rib = switch (look) {
            case ANGEL -> Colors.tint(paint.main(palette), 0.5f);
            case PHOENIX -> Colors.lerp(paint.main(palette), 0xFFC4161C, 0.65f);
            case VOID -> Colors.lerp(paint.main(palette), Colors.shade(paint.glow(palette), 0.55f), 0.7f);
            case RAVEN -> Colors.lerp(Colors.shade(paint.main(palette), 0.9f),
                    Colors.shade(paint.glow(palette), 0.55f), 0.42f);
        };

        mesh.push();
        // helix pushes each feather 0.11 further back in z per index, so neighbours layer instead
        // of sharing a plane.
        mesh.translate(x, 0.35f, helix);
        mesh.rotZ(-sweep);
        mesh.pointDown();
        // The sway phase differs by 0.7 rad per check index. The amplitude is 0.0105 rad at flight
        // 0 and 0.0455 at flight 1.
        mesh.rotX(Mth.sin(anim.time * 0.16f + check * 0.7f) * 0.035f * (0.3f + anim.flight));

        // Shaft, then the widening vane.
        mesh.frustum(length * 0.96f, 0.24f, 0.6f, 0.08f, 0.4f,
                Colors.tint(cover, 0.3f), Colors.tint(vane, 0.2f));
        mesh.frustum(length * 0.72f, width, 0.42f, width * 1.08f, 0.36f, cover, vane);
        // Tip, bent slightly and tapering.
        mesh.translate(0f, 0f, length * 0.70f);
        // The tip starts at 0.70 of the length while the vane runs to 0.72, so the two overlap at
        // the bend. The tip ends near 1.01 of the length.
        mesh.rotX(0.14f);
        mesh.frustum(length * 0.31f, width * 1.08f, 0.36f, width * 0.3f, 0.22f, vane, rib);
        if (glow) {
            float veil = switch (look) {
                case ANGEL -> 0.28f;
                case PHOENIX -> 0.55f + 0.2f * Mth.sin(anim.time * 0.3f + check * 1.3f);
                case VOID -> 0.45f + 0.15f * Mth.sin(anim.time * 0.12f + check);
                case RAVEN -> 0f;
            };
            int shine = paint.glow(palette);
            // Every glow pass switches back to SOLID right after, and the geometry that follows is
            // emitted in that material.
            mesh.material(Mesh.Material.GLOW);
            mesh.frustum(length * 0.33f, width * 1.32f, 0.75f, width * 0.5f, 0.5f,
                    Colors.alpha(shine, veil * 0.2f), Colors.alpha(shine, veil));
            mesh.material(Mesh.Material.SOLID);
        }
        mesh.pop();
    }

    /** A row of short covert feathers along a bone. */
    private static void coverts(Mesh mesh, Paint paint, Anim anim, FeatherLook look,
            float reach, int count, float size, float z, float extend, float palette, float lag) {
        for (int i = 0; i < count; i++) {
            // count must be at least 2, since a single covert would get t = 0 / 0.
            float t = i / (count - 1f);
            float x = 0.3f + t * (reach - 0.5f);
            float droop = Mth.lerp(extend, lag, 0.06f + t * 0.12f);
            // Slightly brightened accent at the base.
            int cover = Colors.shade(paint.accent(palette + t * 0.2f), 1.02f);
            int vane = (look == FeatherLook.PHOENIX)
                    ? paint.main(palette + t * 0.2f)
                    : Colors.lerp(paint.main(palette + t * 0.2f), cover, 0.35f);

            mesh.push();
            mesh.translate(x, 0.15f, z + t * 0.05f);
            mesh.rotZ(-droop);
            mesh.pointDown();
            mesh.rotX(0.12f);
            mesh.frustum(size, 1.7f, 0.4f, 0.9f, 0.32f, cover, vane);
            mesh.pop();
        }
    }

    /** A tapered bone running along the local x axis for {@code length}. */
    private static void bone(Mesh mesh, float length, float widthLift, float width, int root, int tip) {
        mesh.push();
        // The frustum grows along local z, which is why the feather tip is placed by moving along
        // z after the vane. A quarter turn about y makes it run along x.
        mesh.rotY(HALF_PI);
        mesh.frustum(length, widthLift * 0.8f, widthLift, width * 0.8f, width, root, tip);
        mesh.pop();
    }

    // ---- bat / dragon / demon: finger-bone membranes ----

    /**
     * A membrane wing: upper arm and forearm bones, finger bones spreading
     * from the wrist, and skin stretched between the fingers, the wrist and
     * a point at the waist. Finger tips carry claws.
     */
    private static void membraneWing(Mesh mesh, Paint paint, Anim anim,
            boolean glow, float scale, float[] fingerLen, float[] fingerAngle, boolean demon) {
        float extend = foldedSpread(anim);
        float flap = anim.flap * 0.7f;
        // Shoulder pose, blended from folded to spread.
        float body = Mth.lerp(extend, -0.3f, -0.32f);
        float elevation = Mth.lerp(extend, -1.0f, -0.3f) + flap;
        float garment = Mth.lerp(extend, 0.12f, 0.05f);

        mesh.rotY(body);
        mesh.rotZ(elevation);
        mesh.rotX(garment);

        float upperArm = 4.6f * scale;
        float forearm = 6.2f * scale;
        // The elbow opens from 2.65 rad folded to -0.22 spread. The flap bends it back by 0.35 of
        // the shoulder flap.
        Matrix4f elbowFrame = new Matrix4f()
                .translation(upperArm, 0f, 0f)
                .rotateZ(Mth.lerp(extend, 2.65f, -0.22f) - flap * 0.35f)
                .rotateY(Mth.lerp(extend, 0.1f, 0.05f));
        Matrix4f wristFrame = new Matrix4f(elbowFrame).translate(forearm, 0f, 0f);
        Vector3f armRoot = new Vector3f();
        // Transforming the origin reads each frame's position. The elbow sits upperArm along the
        // shoulder's x, and the wrist sits forearm further along the bent elbow frame.
        Vector3f elbow = elbowFrame.transformPosition(new Vector3f());
        Vector3f wrist = wristFrame.transformPosition(new Vector3f());

        int fingerCount = fingerLen.length;
        Vector3f[] tips = new Vector3f[fingerCount];
        for (int i = 0; i < fingerCount; i++) {
            // Folded, the fingers fan evenly from -0.3 to 0.1 rad, and the flap bends each later
            // finger a further 0.12 of the flap. fingerCount must be at least 2, or the fan is 0 /
            // 0. fingerAngle needs the same length as fingerLen.
            float fan = -0.3f + 0.4f * i / (fingerCount - 1f);
            float splay = Mth.lerp(extend, fan, fingerAngle[i]) - flap * 0.12f * i;
            float reach = fingerLen[i] * scale;
            tips[i] = wristFrame.transformPosition(new Vector3f(
                    Mth.cos(splay) * reach, Mth.sin(splay) * reach, 0.5f + i * 0.45f));
        }

        // Waist anchor point, fixed relative to the body rather than the wing.
        Matrix4f fromWing = new Matrix4f()
                .rotationY(body).rotateZ(elevation).rotateX(garment).invert();
        // The inverse of the shoulder rotation, taken in the same Y, Z, X order, carries a
        // body-space point into the rotated wing frame. The waist corner therefore stays put while
        // the wing folds and flaps.
        Vector3f trailing = fromWing.transformPosition(new Vector3f(0.6f, 8.2f, 0.1f));

        int boneDark = Colors.shade(paint.main(0f), 0.85f);
        int boneLight = paint.main(0.5f);
        float skin = 0.28f;
        Vector3f curve = new Vector3f();
        int wristSkin = skin(paint, wrist, 0.7f);
        // curve is one shared vector that every scallop call overwrites. Each pair of slabs that
        // uses it comes right after its own scallop call.
        for (int i = 0; i < fingerCount - 1; i++) {
            scallop(tips[i], tips[i + 1], wrist, curve);
            int valley = skin(paint, curve, 1.12f);
            mesh.slab(wrist, tips[i], curve, skin, wristSkin,
                    skin(paint, tips[i], 1f), valley);
            mesh.slab(wrist, curve, tips[i + 1], skin, wristSkin,
                    valley, skin(paint, tips[i + 1], 1f));
        }
        mesh.slab(armRoot, elbow, wrist, skin,
                skin(paint, armRoot, 0.7f), skin(paint, elbow, 0.7f), wristSkin);
        Vector3f last = tips[fingerCount - 1];
        scallop(last, trailing, wrist, curve);
        int valley = skin(paint, curve, 1.12f);
        int rear = skin(paint, trailing, 1f);
        int back = skin(paint, elbow, 0.7f);
        mesh.slab(wrist, last, curve, skin, wristSkin,
                skin(paint, last, 1f), valley);
        mesh.slab(wrist, curve, trailing, skin, wristSkin, valley, rear);
        mesh.slab(wrist, trailing, elbow, skin, wristSkin, rear, back);
        mesh.slab(elbow, trailing, armRoot, skin, back, rear, skin(paint, armRoot, 0.7f));

        mesh.segment(armRoot, elbow, 1.8f, 1.4f, boneDark, boneLight);
        mesh.segment(elbow, wrist, 1.4f, 1.0f, boneLight, boneLight);
        mesh.cube(elbow.x, elbow.y, elbow.z, 1.7f, boneDark);
        mesh.cube(wrist.x, wrist.y, wrist.z, 1.5f, boneDark);
        for (Vector3f tip : tips) {
            mesh.segment(wrist, tip, 0.85f, 0.28f, boneLight,
                    Colors.shade(boneLight, 0.8f));
        }
        // Thumb claw and a hook past each finger tip.
        int claw = demon ? Colors.opaque(0x111111) : Colors.tint(boneLight, 0.45f);
        Vector3f thumb = wristFrame.transformPosition(new Vector3f(0.9f, -2f * scale, 0.2f));
        mesh.segment(wrist, thumb, 0.75f, 0.05f, boneLight, claw);
        Vector3f axis = new Vector3f();
        Vector3f barb = new Vector3f();
        for (Vector3f tip : tips) {
            // sub writes into axis and add writes into barb, so the glow pass below still reads
            // unchanged tips. Demon hooks are 1.8 long, others 1.
            tip.sub(wrist, axis).normalize();
            tip.add(axis.mul(demon ? 1.8f : 1f), barb);
            mesh.segment(tip, barb, 0.32f, 0.02f, claw, claw);
        }

        // Pulsing glow along the finger bones and the forearm.
        if (glow) {
            float faintPulse = 0.35f + 0.2f * anim.wave(0.14f, 0f);
            int sheen = paint.glow(0.5f);
            mesh.material(Mesh.Material.GLOW);
            for (int i = 0; i < fingerCount; i++) {
                mesh.segment(wrist, tips[i], 1.5f, 0.6f,
                        Colors.alpha(sheen, faintPulse),
                        Colors.alpha(sheen, faintPulse * 0.4f));
            }
            mesh.segment(elbow, wrist, 2.0f, 1.6f,
                    Colors.alpha(sheen, faintPulse * 0.8f),
                    Colors.alpha(sheen, faintPulse));
            mesh.material(Mesh.Material.SOLID);
        }
    }

    /**
     * Colour follows the accent ramp with distance from the shoulder, capped at 22 units, so a
     * point 11 away uses accent(0.5). A shade above 1 brightens by its excess, so 1.12 tints by
     * 0.12. A shade of 1 or below darkens.
     */
    private static int skin(Paint paint, Vector3f point, float shade) {
        float reach = Math.min(1f, point.length() / 22f);
        int base = paint.accent(reach);
        return shade > 1f ? Colors.tint(base, shade - 1f) : Colors.shade(base, shade);
    }

    /** The membrane edge between two points, pulled in toward the wrist. */
    private static void scallop(Vector3f a, Vector3f b, Vector3f knuckle, Vector3f out) {
        // Takes the midpoint of a and b, keeps 74% of its offset from the knuckle and lifts it 0.6
        // in z. With a = (10, 0, 0), b = (0, 10, 0) and the knuckle at the origin, the result is
        // (3.7, 3.7, 0.6). out is written before the knuckle is read, so it must not be the same
        // vector as knuckle.
        a.add(b, out).mul(0.5f);
        out.sub(knuckle).mul(0.74f).add(knuckle);
        out.z += 0.6f;
    }

    // ---- insects: fore- and hindwing panes ----

    // Outline points of each pane, with the root at the origin.
    private static final float[][] BUTTERFLY_FORE = {
            {2.5f, -3.5f}, {6f, -7.6f}, {10f, -9.6f}, {12.6f, -8.6f},
            {13.2f, -5.6f}, {11.2f, -2f}, {7.2f, 0.4f}, {3f, 1.2f}};
    private static final float[][] BUTTERFLY_HIND = {
            {3f, 1.8f}, {7f, 3.4f}, {9.4f, 6.4f}, {8.8f, 9.6f},
            {6.2f, 11.2f}, {3.4f, 9.6f}, {1.2f, 5.6f}};
    private static final float[][] FAIRY_FORE = {
            {3f, -4f}, {6f, -9f}, {8.6f, -13.2f}, {10.2f, -14.4f},
            {10.8f, -12.2f}, {9.2f, -7f}, {6.2f, -2.4f}, {2.6f, 0.8f}};
    private static final float[][] FAIRY_HIND = {
            {3f, 2.4f}, {6.2f, 5.6f}, {7.8f, 8.8f}, {7.2f, 10.6f},
            {5.4f, 9.8f}, {3f, 6.2f}, {1f, 3f}};
    private static final float[][] MOTH_FORE = {
            {2.5f, -3.2f}, {6f, -6.8f}, {9.8f, -9f}, {12.6f, -8.8f},
            {12.8f, -6f}, {10.6f, -2.6f}, {6.8f, -0.2f}, {3f, 0.9f}};
    private static final float[][] MOTH_HIND = {
            {3f, 1.7f}, {6.4f, 3.2f}, {8.6f, 5.4f}, {8.8f, 8.2f},
            {7.6f, 11.2f}, {6.9f, 15.6f}, {5.8f, 12.2f}, {4f, 8.8f}, {1.5f, 5f}};

    private static final float[][] BEE_FORE = {
            {2.2f, -1.6f}, {4.8f, -2.9f}, {7.6f, -3.4f}, {9.4f, -2.6f},
            {9.2f, -1f}, {7f, 0.2f}, {3.6f, 0.6f}};
    private static final float[][] BEE_HIND = {
            {2f, 1.1f}, {4.4f, 1.9f}, {6.2f, 3f}, {5.8f, 4.1f},
            {3.6f, 3.8f}, {1.3f, 2.4f}};

    /** The insect wing kinds. */
    private enum Insect {
        BUTTERFLY, FAIRY, MOTH, BEE;

        boolean seeThrough() {
            return this == FAIRY || this == BEE;
        }
    }

    /**
     * An insect wing: a fore- and a hindwing pane pinned at the root, beating
     * back and forth; the beat grows with flight.
     */
    private static void insectWing(Mesh mesh, Paint paint, Anim anim,
            boolean glow, Insect kind) {
        // beat runs between 0 and 1. Bee wings beat 3.2 times as fast.
        float beat = Mth.sin(kind == Insect.BEE ? anim.flutter * 3.2f : anim.flutter) * 0.5f + 0.5f;
        float amplitude = switch (kind) {
            case FAIRY -> Mth.lerp(anim.flight, 0.22f, 1.05f);
            case BEE -> Mth.lerp(anim.flight, 0.16f, 0.6f);
            default -> Mth.lerp(anim.flight, 0.38f, 1.05f);
        };
        // Uses raw spread, not foldedSpread. At spread 0 the panes swing back 0.85 rad plus the
        // beat, and at 1 only 0.1. A butterfly at flight 0 adds up to 0.38.
        float back = Mth.lerp(anim.spread, 0.85f, 0.1f) + beat * amplitude;

        mesh.translate(-0.4f, 0f, 0f);
        mesh.rotY(-back);
        mesh.rotZ(-0.12f + 0f);
        mesh.rotX(0.06f);

        float[][] fore = switch (kind) {
            case BUTTERFLY -> BUTTERFLY_FORE;
            case FAIRY -> FAIRY_FORE;
            case MOTH -> MOTH_FORE;
            case BEE -> BEE_FORE;
        };
        float[][] hind = switch (kind) {
            case BUTTERFLY -> BUTTERFLY_HIND;
            case FAIRY -> FAIRY_HIND;
            case MOTH -> MOTH_HIND;
            case BEE -> BEE_HIND;
        };

        // Fairy and bee wings are see-through.
        Mesh.Material skin = kind.seeThrough() ? Mesh.Material.TRANSLUCENT : Mesh.Material.SOLID;
        // Forewing slightly up; hindwing slightly down and behind, turning with the beat.
        mesh.push();
        mesh.translate(0f, -0.4f, 0f);
        wingPanel(mesh, paint, anim, glow, fore, kind, skin, 0f);
        mesh.pop();
        mesh.push();
        mesh.translate(0f, 0.4f, 0.15f);
        mesh.rotZ(0.22f + beat * 0.08f);
        wingPanel(mesh, paint, anim, glow, hind, kind, skin, 0.5f);
        mesh.pop();
    }

    /** One wing pane: a core, a coloured band and an edge, plus veins and markings. */
    private static void wingPanel(Mesh mesh, Paint paint, Anim anim, boolean glow,
            float[][] outline, Insect kind, Mesh.Material skin, float hueShift) {
        boolean transparent = kind.seeThrough();
        int n = outline.length;
        float px = 0f;
        float py = 0f;
        for (float[] point : outline) {
            px += point[0];
            py += point[1];
        }
        // The root at the origin counts as one more outline point that adds nothing to the sums,
        // hence n + 1. For BEE_HIND the sums are 23.3 and 16.3, so the centre lands near (3.33,
        // 2.33).
        px /= (n + 1);
        py /= (n + 1);
        Vector3f root = new Vector3f(0f, 0f, 0f);
        // The rim rises with distance from the root, making a shallow dish.
        Vector3f centre = new Vector3f(px, py, 0.3f);
        // rim holds the root in slot 0 followed by the outline, so rim[i + 1] matches outline[i].
        Vector3f[] rim = new Vector3f[n + 1];
        Vector3f[] band = new Vector3f[n + 1];
        rim[0] = root;
        for (int i = 0; i < n; i++) {
            float length = Mth.sqrt(outline[i][0] * outline[i][0] + outline[i][1] * outline[i][1]);
            // The rim rises 0.06 per unit of distance. The point (12.6, -8.6) is about 15.25 away
            // and sits at z ≈ 1.22.
            rim[i + 1] = new Vector3f(outline[i][0], outline[i][1], 0.3f + length * 0.06f);
        }
        for (int i = 0; i <= n; i++) {
            // Band points sit 70% of the way from the centre to each rim point.
            band[i] = new Vector3f(rim[i]).sub(centre).mul(0.7f).add(centre);
        }

        float wingThick = transparent ? 0.12f : 0.18f;
        mesh.material(skin);
        for (int i = 0; i <= n; i++) {
            // rim[0] is the root, so wrapping j modulo n + 1 closes the ring from the last outline
            // point back to the root.
            int j = (i + 1) % (n + 1);
            // The colour ramp advances one step per 28 units of distance, offset by hueShift. The
            // hindwing passes 0.5.
            float ti = hueShift + rim[i].length() / 28f;
            float tj = hueShift + rim[j].length() / 28f;
            int coreColor;
            int bandI;
            int bandJ;
            int edgeI;
            int edgeJ;
            if (transparent) {
                // Faint core and band, more opaque edge.
                float membrane = kind == Insect.BEE ? 0.26f : 0.32f;
                float edge = kind == Insect.BEE ? 0.5f : 0.7f;
                coreColor = Colors.alpha(paint.main(hueShift), kind == Insect.BEE ? 0.18f : 0.22f);
                bandI = Colors.alpha(Colors.lerp(paint.main(ti), paint.accent(ti), 0.4f), membrane);
                bandJ = Colors.alpha(Colors.lerp(paint.main(tj), paint.accent(tj), 0.4f), membrane);
                edgeI = Colors.alpha(paint.accent(ti), edge);
                edgeJ = Colors.alpha(paint.accent(tj), edge);
            } else {
                coreColor = Colors.tint(paint.main(hueShift), 0.25f);
                bandI = paint.main(ti);
                bandJ = paint.main(tj);
                edgeI = paint.accent(ti);
                edgeJ = paint.accent(tj);
            }
            // Core to band, then band to rim.
            mesh.slab(centre, band[i], band[j], wingThick, coreColor, bandI, bandJ);
            mesh.slab(band[i], rim[i], rim[j], wingThick, bandI, edgeI, edgeJ);
            mesh.slab(band[i], rim[j], band[j], wingThick, bandI, edgeJ, bandJ);
        }
        mesh.material(Mesh.Material.SOLID);

        int vein = switch (kind) {
            case BUTTERFLY -> Colors.opaque(0x101018);
            case FAIRY -> Colors.opaque(0xF4FBFF);
            case MOTH -> Colors.shade(paint.accent(0.5f), 0.7f);
            case BEE -> Colors.opaque(0x4E5866);
        };
        int stride = kind == Insect.BEE ? 1 : 2;
        float ribThick = kind == Insect.BEE || kind == Insect.MOTH ? 0.22f : 0.32f;
        for (int i = 2; i <= n; i += stride) {
            // Veins start at rim[2]. The bee draws one per outline point from there, the others
            // every second point. Each vein stops at 93% of the way to the rim.
            Vector3f along = new Vector3f(rim[i]).sub(root).mul(0.93f).add(root);
            mesh.segment(root, along, ribThick, 0.08f, vein, vein);
        }

        switch (kind) {
            case BUTTERFLY -> {
                // Two spots near the outer edge.
                for (int i = n / 2; i < n / 2 + 2; i++) {
                    // Spots use rim points n/2 and n/2 + 1, so an outline needs at least two
                    // points. The butterfly uses 4 and 5 on the forewing and 3 and 4 on the
                    // hindwing, each placed 86% of the way from the centre.
                    Vector3f eye = new Vector3f(rim[i]).sub(centre).mul(0.86f).add(centre);
                    mesh.cube(eye.x, eye.y, eye.z, 1f, Colors.opaque(0xF6FAFF));
                    if (glow) {
                        mesh.material(Mesh.Material.GLOW);
                        mesh.cube(eye.x, eye.y, eye.z, 1.6f, Colors.alpha(paint.glow(), 0.75f));
                        mesh.material(Mesh.Material.SOLID);
                    }
                }
            }
            case FAIRY -> {
                // Shimmering glow along the rim.
                if (glow) {
                    mesh.material(Mesh.Material.GLOW);
                    for (int i = 1; i <= n; i++) {
                        // The last edge wraps to rim[0], the root.
                        int j = i == n ? 0 : i + 1;
                        float shimmer = 0.4f + 0.25f * Mth.sin(anim.time * 0.25f + i * 0.9f);
                        mesh.segment(rim[i], rim[j], 0.45f, 0.45f,
                                Colors.alpha(paint.glow(), shimmer),
                                Colors.alpha(paint.accent(), shimmer));
                    }
                    mesh.material(Mesh.Material.SOLID);
                }
            }
            case MOTH -> {
                // Layered eyespot at the pane's centre.
                float cx = centre.x;
                float cy = centre.y;
                float cz = centre.z;
                // Each inner box is deeper in z (half-depths 0.16, 0.2, 0.24), so the smaller
                // layers show through the larger ones on both faces.
                mesh.box(cx - 1f, cy - 1f, cz - 0.16f, cx + 1f, cy + 1f, cz + 0.16f,
                        Colors.opaque(0xE8C35A));
                mesh.box(cx - 0.65f, cy - 0.65f, cz - 0.2f, cx + 0.65f, cy + 0.65f, cz + 0.2f,
                        Colors.opaque(0x6B4A86));
                mesh.box(cx - 0.3f, cy - 0.3f, cz - 0.24f, cx + 0.3f, cy + 0.3f, cz + 0.24f,
                        Colors.opaque(0x1C1424));
                if (glow) {
                    float pulse = 0.4f + 0.2f * Mth.sin(anim.time * 0.1f + hueShift * 4f);
                    mesh.material(Mesh.Material.GLOW);
                    mesh.box(cx - 1.3f, cy - 1.3f, cz - 0.3f, cx + 1.3f, cy + 1.3f, cz + 0.3f,
                            Colors.alpha(paint.glow(hueShift), pulse));
                    mesh.material(Mesh.Material.SOLID);
                }
            }
            // The index is capped at rim[4], so outlines with fewer than four points still index
            // inside the array.
            case BEE -> {
                // Cross vein between the first outline points.
                mesh.segment(rim[1], rim[Math.min(4, n)], 0.3f, 0.2f, vein, vein);
            }
            default -> {
            }
        }
    }

    // ---- mech: rigid arm with fanned blades ----

    private static final float MECH_FOLD_FRAME = -0.8f;

    /**
     * A mechanical wing: an upper arm with joint cubes and a shoulder light core, a forearm, and
     * six blades fanned from the shoulder. Spreading opens the forearm and fans the blades.
     */
    private static void mechWing(Mesh mesh, Paint paint, Anim anim,
            boolean glow) {
        float extend = foldedSpread(anim);
        mesh.rotY(Mth.lerp(extend, -0.3f, -0.25f));
        mesh.rotZ(Mth.lerp(extend, MECH_FOLD_FRAME, -0.28f) + anim.flap * 0.4f);
        mesh.rotX(Mth.lerp(extend, 0.12f, 0.05f));

        int hull = paint.main();
        int seam = Colors.shade(hull, 0.55f);
        int cell = paint.glow();
        float power = 0.55f + 0.25f * anim.wave(0.2f, 0f);

        // Upper arm with shoulder and elbow joints.
        bone(mesh, 4.6f, 1.9f, 1.6f, seam, hull);
        mesh.cube(0, 0, 0, 2.5f, seam);
        mesh.cube(4.6f, 0, 0, 2.1f, seam);
        // Light core at the shoulder.
        mesh.cube(0, 0, 0.6f, 1.2f, cell);

        // Forearm.
        mesh.push();
        // The forearm is pushed and popped, so the blades below hang from the shoulder frame, not
        // the forearm.
        mesh.translate(4.5f, 0f, 0f);
        mesh.rotZ(Mth.lerp(extend, 2.3f, -0.1f));
        bone(mesh, 5.6f, 1.5f, 0.9f, hull, Colors.shade(hull, 1.15f));
        mesh.pop();

        if (glow) {
            mesh.material(Mesh.Material.GLOW);
            mesh.cube(0, 0, 0.6f, 1.9f, Colors.alpha(cell, 0.9f));
            mesh.cube(0, 0, 0.6f, 3.2f, Colors.alpha(cell, power * 0.4f));
            mesh.material(Mesh.Material.SOLID);
        }

        // Blades fan out along the arm, each with a light strip.
        int ribs = 6;
        for (int i = 0; i < ribs; i++) {
            float t = i / (ribs - 1f);
            float length = (5.5f + t * 5.2f) * Mth.lerp(extend, 1.15f, 1f);
            mesh.push();
            // Each blade sits 1.25 further out and 0.26 further back than the one before.
            mesh.translate(0.7f + i * 1.25f, 0.7f, 0.3f + i * 0.26f);
            // As with feathers, the folded angle cancels the MECH_FOLD_FRAME shoulder turn,
            // leaving an offset of 0.05 to 0.38 rad across the blades. Spread, the blades fan from
            // -0.15 to 0.9 rad.
            mesh.rotZ(-Mth.lerp(extend, MECH_FOLD_FRAME - Mth.lerp(t, 0.05f, 0.38f),
                    -0.15f + t * 1.05f));
            mesh.pointDown();
            mesh.frustum(length * 0.80f, 1.8f, 0.45f, 1.55f, 0.4f, hull, Colors.shade(hull, 0.85f));
            mesh.push();
            // The tip starts 0.01 before the blade body ends, so the two overlap.
            mesh.translate(0f, 0f, length * 0.8f - 0.01f);
            mesh.frustum(length * 0.22f, 1.55f, 0.4f, 0.15f, 0.3f,
                    Colors.shade(hull, 0.85f), seam);
            mesh.pop();
            mesh.push();
            mesh.translate(0.9f, 0f, 0.5f);
            mesh.frustum(length * 0.76f, 0.3f, 0.62f, 0.3f, 0.56f,
                    cell, Colors.shade(cell, 0.8f));
            if (glow) {
                mesh.material(Mesh.Material.GLOW);
                float flicker = power * (0.75f + 0.25f * Mth.sin(anim.time * 0.9f + i * 2.1f));
                mesh.frustum(length * 0.76f, 0.95f, 1.15f, 0.95f, 1.05f,
                        Colors.alpha(cell, 0.5f * flicker), Colors.alpha(cell, 0.25f * flicker));
                mesh.material(Mesh.Material.SOLID);
            }
            mesh.pop();
            mesh.pop();
        }
    }
}
