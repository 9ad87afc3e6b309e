package cz.gartadex.notears.client.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import cz.gartadex.notears.client.GuiAccess;
import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.Tint;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Picture-in-picture 3D thumbnails of the cosmetics.
 *
 * <p>The cosmetic mesh is rotated into a fixed per-slot pose, centered on its
 * measured bounds, scaled to fit the cell and drawn into an off-screen
 * target.
 */
public final class Thumbnails {

    /** Animation key base for thumbnails. */
    private static final int KEY_BASE = 1 << 30;

    private static final int STAND_IN = 0xFF3C3B44;

    /** (cx, cy, cz) center then (hx, hy, hz) half extents, per (slot, type, stand-in). */
    private static final Map<Integer, float[]> BOUNDS = new HashMap<>();

    private Thumbnails() {
    }

    public static void render(GuiGraphicsExtractor g, int x, int y, int width, int height,
            CosmeticSlot slot, CosmeticOption type, Tint color, boolean glow, float extraYaw) {
        render(g, x, y, width, height, slot, type, color, glow, extraYaw, true);
    }

    /**
     * @param extraYaw degrees added to the slot's default pose.
     * @param withStandIn whether a box standing in for the body part the
     * cosmetic sits on is drawn along with it.
     */
    public static void render(GuiGraphicsExtractor g, int x, int y, int width, int height,
            CosmeticSlot slot, CosmeticOption type, Tint color, boolean glow, float extraYaw,
            boolean withStandIn) {
        // A cell under 4 pixels in either direction is skipped, because fit gets the size minus a
        // 4-pixel margin and that would go negative.
        if (type.ordinal() == 0 || width < 4 || height < 4) {
            return;
        }
        float[] b = bounds(slot, type, withStandIn);
        // Milliseconds become 20 ticks per second, for example 1,000 ms gives 20. Wrapping every
        // hour keeps the float between 0 and 72,000, where it stays precise.
        float time = (Util.getMillis() % 3_600_000L) / 50F;
        // The key gives each slot a block of 64 option ordinals, for example slot 2 and option 5
        // give KEY_BASE + 133. It stays distinct only while option ordinals are under 64.
        Anim anim = Anim.showcase(new Anim.Input(type.ordinal() * 31 + slot.ordinal() * 7, time,
                0F, 0F, 0F, false, false, false, false, false, 0D), KEY_BASE + slot.ordinal() * 64 + type.ordinal(),
                slot == CosmeticSlot.WINGS);
        Quaternionf rotation = rotation(slot, type, extraYaw);
        // The 4 subtracted pixels leave a 2-pixel margin on each side.
        float scale = fit(b, rotation, width - 4, height - 4);
        // The current scissor is captured so the queued thumbnail is clipped like the surrounding
        // GUI.
        ScreenRectangle scissor = GuiAccess.scissor(g);
        GuiAccess.add(g, new State(slot, type, color, glow, withStandIn, anim, rotation, b[0], b[1],
                b[2], x, y, x + width, y + height, scale, scissor,
                PictureInPictureRenderState.getBounds(x, y, x + width, y + height, scissor)));
    }

    /**
     * @param centerX prop center x in model units; likewise {@code centerY}
     * and {@code centerZ}.
     */
    public record State(CosmeticSlot slot, CosmeticOption type, Tint color, boolean glow,
            boolean withStandIn, Anim anim, Quaternionfc rotation,
            float centerX, float centerY, float centerZ, int x0, int y0, int x1, int y1, float scale,
            @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
            implements PictureInPictureRenderState {
    }

    public static final class Renderer extends PictureInPictureRenderer<State> {

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(State state, PoseStack pose, SubmitNodeCollector collector) {
            // Lighting is set on every draw because the target is rendered separately from the
            // world.
            Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);
            // Rotate about the origin, then move the measured center onto it.
            pose.rotateAround(state.rotation(), 0F, 0F, 0F);
            pose.translate(-state.centerX(), -state.centerY(), -state.centerZ());
            CosmeticSlot slot = state.slot();
            CosmeticOption type = state.type();
            // 15728880: full-bright packed light.
            CosmeticsLayer.submitPasses(collector, pose, 15728880,
                    OverlayTexture.NO_OVERLAY,
                    Cosmetics.usesTranslucency(slot, type),
                    state.glow() && Cosmetics.usesGlow(slot, type), m -> {
                        if (state.withStandIn()) {
                            standIn(m, slot);
                        }
                        Cosmetics.render(m, slot, type, state.color(), state.anim(), state.glow(),
                                Fit.DEFAULT);
                    });
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            // Puts the model origin halfway down the texture, and the translate in renderToTexture
            // has moved the measured center onto that origin.
            return height / 2F;
        }

        @Override
        protected String getTextureLabel() {
            return "notears thumbnail";
        }
    }

    /** Solid box standing in for the body part a cosmetic sits on. */
    private static void standIn(Mesh m, CosmeticSlot slot) {
        // Draw boxes are full-size, a head above the origin for ears and a torso below it
        // otherwise. Measure counts only a slice of them, so the framing follows the cosmetic and
        // the nearby part of the box.
        m.material(Mesh.Material.SOLID);
        if (slot == CosmeticSlot.EARS) {
            m.box(-4, -8, -4, 4, 0, 4, STAND_IN);
        } else {
            m.box(-4, 0, -2, 4, 12, 2, STAND_IN);
        }
    }

    /** The per-slot viewing pose, plus the extra yaw. */
    private static Quaternionf rotation(CosmeticSlot slot, CosmeticOption type, float extraYaw) {
        float pitch;
        float yaw;
        switch (slot) {
            case EARS -> {
                pitch = 16F;
                yaw = 28F;
            }
            case TAIL -> {
                // The kitsune tail is seen from a steeper, more rear-facing angle than other
                // tails.
                boolean mane = type == TailType.KITSUNE;
                pitch = mane ? 12F : 8F;
                yaw = mane ? 165F : 105F;
            }
            default -> {
                pitch = 10F;
                yaw = 180F;
            }
        }
        // With JOML's post-multiplication, the yaw turns the model about its vertical axis first
        // and the pitch then tilts it.
        return new Quaternionf().rotateX(pitch * Mth.DEG_TO_RAD)
                .rotateY((yaw + extraYaw) * Mth.DEG_TO_RAD);
    }

    /** The scale at which the rotated bounds fit into width by height pixels. */
    private static float fit(float[] b, Quaternionf rotation, int width, int height) {
        Vector3f corner = new Vector3f();
        // The 0.1 floor keeps flat bounds from dividing by zero. A 60-pixel width then caps the
        // scale at 300.
        float maxX = 0.1F;
        float maxY = 0.1F;
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the sign per axis, for example i = 5 gives (+hx, -hy,
            // +hz).
            corner.set((i & 1) == 0 ? -b[3] : b[3], (i & 2) == 0 ? -b[4] : b[4],
                    (i & 4) == 0 ? -b[5] : b[5]);
            rotation.transform(corner);
            maxX = Math.max(maxX, Math.abs(corner.x));
            maxY = Math.max(maxY, Math.abs(corner.y));
        }
        // The tighter axis wins: 60 by 40 pixels with maxX 10 and maxY 5 gives min(3, 4) = 3.
        return Math.min(width / 2F / maxX, height / 2F / maxY);
    }

    /** Cached bounds of the cosmetic, with or without its stand-in box. */
    private static float[] bounds(CosmeticSlot slot, CosmeticOption type, boolean withStandIn) {
        int key = (withStandIn ? 10_000 : 0) + slot.ordinal() * 1000 + type.ordinal();
        // The cached array is returned to every caller, so it must not be modified.
        return BOUNDS.computeIfAbsent(key, k -> measure(slot, type, withStandIn));
    }

    private static float[] measure(CosmeticSlot slot, CosmeticOption type, boolean withStandIn) {
        float[] min = new float[] { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
        float[] max = new float[] { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        Mesh.Sink sink = (x, y, z, argb, u, v, nx, ny, nz) -> {
            // Non-finite vertices are ignored so they cannot stretch the bounds to infinity.
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                return;
            }
            min[0] = Math.min(min[0], x);
            min[1] = Math.min(min[1], y);
            min[2] = Math.min(min[2], z);
            max[0] = Math.max(max[0], x);
            max[1] = Math.max(max[1], y);
            max[2] = Math.max(max[2], z);
        };
        // Bounds come from a still pose, so animated motion can move parts outside the fitted box.
        Anim still = Anim.still(slot == CosmeticSlot.WINGS);
        Mesh mesh = new Mesh();
        Matrix4f identity = new Matrix4f();
        Matrix3f identityNormal = new Matrix3f();
        // Every material counts into the bounds, the stand-in box included.
        for (Mesh.Material material : Mesh.Material.values()) {
            mesh.begin(identity, identityNormal, sink, material);
            // Glow is on and the natural tint is used, so glow-only geometry is measured too.
            Cosmetics.render(mesh, slot, type, Tint.NATURAL, still, true, Fit.DEFAULT);
            if (withStandIn) {
                mesh.begin(identity, identityNormal, sink, material);
                switch (slot) {
                    case EARS -> mesh.box(-4, -8, -4, 4, -5, 4, STAND_IN);
                    case TAIL -> mesh.box(-4, 7, -2, 4, 12, 2, STAND_IN);
                    case WINGS -> mesh.box(-4, 0, -2, 4, 8, 2, STAND_IN);
                    default -> {
                    }
                }
            }
        }
        // If no finite vertex arrived, min is still above max. An 8-unit cube at the origin is
        // used instead.
        if (min[0] > max[0]) {
            return new float[] { 0F, 0F, 0F, 4F, 4F, 4F };
        }
        // Center, then half extents: x from -3 to 5 gives center 1 and half extent 4.
        return new float[] {
                (min[0] + max[0]) / 2F, (min[1] + max[1]) / 2F, (min[2] + max[2]) / 2F,
                (max[0] - min[0]) / 2F, (max[1] - min[1]) / 2F, (max[2] - min[2]) / 2F };
    }

}
