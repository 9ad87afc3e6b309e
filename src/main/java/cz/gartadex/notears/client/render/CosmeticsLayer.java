package cz.gartadex.notears.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.gartadex.notears.NotEarsCore;
import cz.gartadex.notears.client.ClientCosmetics;
import cz.gartadex.notears.client.PlayerCosmetics;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Player render layer for the ears, tail and wings. Each cosmetic is attached to the
 * model part it follows and submitted in up to three passes ({@link Mesh.Material}):
 * solid, translucent and glowing. Animation comes from the per-player smoothed
 * state in {@link Anim}.
 * <p>
 * While a {@link Preview} is active, its data and flight flag are used instead of the
 * entity's, under a separate animation memory key.
 */
public final class CosmeticsLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /** Preview directive: the cosmetics to show and whether the wings are forced into flight. */
    public record Preview(CosmeticData data, boolean flying) {}

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath(NotEarsCore.MOD_ID, "textures/cosmetic/fur.png");
    /** Cosmetics are built in model pixels; this scales them to blocks (1/16). */
    private static final float PX = 0.0625f;

    /** Frame counter for the {@link Anim#firstRenderThisFrame} check. */
    private static long frame;

    /** Active preview, {@code null} = normal rendering driven by the entity. */
    private static @Nullable Preview activePreview;

    /** Advances the frame counter used to advance the animation once per frame. */
    public static void nextFrame() {
        // Each new value lets every memory key advance once more.
        frame++;
    }

    public CosmeticsLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    // ===============================================================================
    //  Preview hooks
    // ===============================================================================

    /** Active {@link Preview}, {@code null} = normal rules driven by the entity ({@link #submit}). */
    public static @Nullable Preview activePreview() {
        return activePreview;
    }

    /**
     * Package-private: only code in this package can set or clear the preview.
     */
    static void setActivePreview(@Nullable Preview preview) {
        activePreview = preview;
    }

    // ===============================================================================
    //  Render
    // ===============================================================================

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector,
                       int lightCoords, AvatarRenderState state, float yRot, float xRot) {
        // Invisible avatars get no cosmetics and do not advance their animation.
        if (state.isInvisible) {
            return;
        }

        // Read once; the rest of this call uses this copy.
        Preview preview = activePreview;
        Minecraft minecraft = Minecraft.getInstance();
        // The entity is null without a level or when the id is not found; the input then reports
        // it as not flying, not airborne and with no vertical motion.
        Entity entity = minecraft.level != null ? minecraft.level.getEntity(state.id) : null;
        CosmeticData data = preview != null ? preview.data() : PlayerCosmetics.of(entity);
        // Empty data skips all three cosmetics and leaves the animation memory untouched.
        if (data.isEmpty()) {
            return;
        }

        // Previews use a separate memory key so they do not share smoothing with the real entity.
        int memoryKey = preview != null ? ~state.id : state.id;

        // The avatar may be rendered several times per frame; advance the animation only on the
        // first render (previews always advance).
        boolean advance = preview != null || Anim.firstRenderThisFrame(memoryKey, frame);
        // Wings are forced into flight only by a flying preview; live avatars follow their own
        // state. The complemented preview key never equals the same entity's live key.
        Anim anim = Anim.update(input(state, entity), memoryKey, advance, preview != null && preview.flying());
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
        PlayerModel model = getParentModel();

        // --- EARS ---------------------------------------------------------------
        if (data.ears() != EarType.NONE) {
            EarType type = data.ears();
            // Any head item counts, not only armour.
            boolean helmet = !state.headEquipment.isEmpty();
            // Every push is matched by the pop after the submit, so one cosmetic's transform never
            // leaks into the next.
            poseStack.pushPose();
            // Root first, then the head, so the ears follow the whole model and then the head's
            // own rotation. Scaling comes last, so the part transforms stay in block units while
            // the geometry is built in pixels.
            model.root().translateAndRotate(poseStack);
            model.head.translateAndRotate(poseStack); // ← head TRANSFORMATION → moves with the head
            poseStack.scale(PX, PX, PX);              // px-built → blocks
            submitPasses(collector, poseStack, lightCoords, overlay,
                    EarsRenderer.usesTranslucency(type),
                    data.glow() && EarsRenderer.usesGlow(type),
                    mesh -> EarsRenderer.render(mesh, type, data.earsTint(), anim,
                            data.glow(), helmet, data.fit()));
            poseStack.popPose();
        }

        // Any chest or leg item counts as worn.
        boolean wearsChest = !state.chestEquipment.isEmpty();
        boolean wearsLegs = !state.legsEquipment.isEmpty();

        // --- TAIL -----------------------------------------------------------------
        if (data.tail() != TailType.NONE) {
            TailType type = data.tail();
            // Armour on the chest or legs pushes the tail out.
            float offset = !wearsLegs && !wearsChest ? 0.0f : 1.0f;
            poseStack.pushPose();
            model.root().translateAndRotate(poseStack);
            model.body.translateAndRotate(poseStack); // ← body TRANSFORMATION
            poseStack.scale(PX, PX, PX);              // px-built → blocks
            // The glow pass needs both the player's glow setting and a type that supports glow.
            submitPasses(collector, poseStack, lightCoords, overlay,
                    TailRenderer.usesTranslucency(type),
                    data.glow() && TailRenderer.usesGlow(type),
                    mesh -> TailRenderer.render(mesh, type, data.tailTint(), anim,
                            data.glow(), offset, data.fit()));
            poseStack.popPose();
        }

        // --- WINGS ----------------------------------------------------------------
        if (data.wings() != WingType.NONE) {
            WingType type = data.wings();
            // A chestplate pushes the wings out.
            float offset = wearsChest ? 1.0f : 0.0f;
            poseStack.pushPose();
            // Wings and tail follow the body, so they turn with it but not with the head.
            model.root().translateAndRotate(poseStack);
            model.body.translateAndRotate(poseStack); // ← body TRANSFORMATION
            poseStack.scale(PX, PX, PX);              // px-built → blocks
            submitPasses(collector, poseStack, lightCoords, overlay,
                    WingsRenderer.usesTranslucency(type),
                    data.glow() && WingsRenderer.usesGlow(type),
                    mesh -> WingsRenderer.render(mesh, type, data.wingsTint(), anim,
                            data.glow(), offset, data.fit()));
            poseStack.popPose();
        }
    }

    private static Anim.Input input(AvatarRenderState state, @Nullable Entity entity) {
        boolean creativeFlying = false;
        boolean airborne = false;
        double motionY = 0.0;
        if (entity instanceof Player player) {
            // Only remote players consult the tracker; the local player's flight comes from its
            // own abilities alone.
            boolean local = player == Minecraft.getInstance().player;
            // Remote players' flight state comes from the client cosmetics tracker.
            creativeFlying = player.getAbilities().flying || !local && ClientCosmetics.isRemoteFlying(player.getUUID());
            // Water and climbable blocks count as not airborne, so they never trigger the falling
            // or hovering wing poses.
            airborne = !player.onGround() && !player.isInWater() && !player.onClimbable();
            // Height change over the last tick; Anim treats anything below -0.45 as falling.
            motionY = player.getY() - player.yo;
        }
        return new Anim.Input(state.id, state.ageInTicks, state.bodyRot, state.walkAnimationPos,
                state.walkAnimationSpeed, state.isCrouching, state.isFallFlying, state.isVisuallySwimming,
                creativeFlying, airborne, motionY);
    }

    /**
     * Submits the solid pass, then the translucent and glow passes when requested.
     */
    static void submitPasses(SubmitNodeCollector collector, PoseStack poseStack,
                             int lightCoords, int overlay,
                             boolean translucent, boolean glows, Consumer<Mesh> geometry) {
        // Passes run solid, then translucent, then glow. The same geometry callback runs once per
        // pass, and its Mesh carries which pass it is.
        submit(collector, poseStack, RenderTypes.entityCutout(TEXTURE),
                Mesh.Material.SOLID, lightCoords, overlay, geometry);
        if (translucent) {
            submit(collector, poseStack, RenderTypes.entityTranslucent(TEXTURE),
                    Mesh.Material.TRANSLUCENT, lightCoords, overlay, geometry);
        }
        if (glows) {
            submit(collector, poseStack, RenderTypes.eyes(TEXTURE),
                    Mesh.Material.GLOW, lightCoords, overlay, geometry);
        }
    }

    /**
     * One custom-geometry submit of one render type, with the geometry written through a
     * {@link Mesh} for the given pass.
     */
    private static void submit(SubmitNodeCollector collector, PoseStack poseStack,
                               RenderType type, Mesh.Material pass, int lightCoords, int overlay,
                               Consumer<Mesh> geometry) {
        // Geometry is written with the pose and normal matrices the collector hands to the
        // callback, not read from poseStack here.
        collector.submitCustomGeometry(poseStack, type, (pose, buffer) ->
                geometry.accept(new Mesh(pose.pose(), pose.normal(),
                        sink(buffer, lightCoords, overlay), pass)));
    }

    private static Mesh.Sink sink(VertexConsumer buffer, int light, int overlay) {
        // Light and overlay are fixed for the whole submit; only position, colour, UV and normal
        // vary per vertex.
        return (x, y, z, argb, u, v, nx, ny, nz) -> buffer.addVertex(x, y, z)
                .setColor(argb).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(nx, ny, nz);
    }
}
