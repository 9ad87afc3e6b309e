/*
 * Starts one client for the whole class, joins a single-player world and checks what is submitted
 * for rendering. It covers the local player's cosmetics in the world frame, pass by pass, the
 * thumbnails on the wardrobe's style cards and the wardrobe's player preview. Tests share that
 * client, so BeforeEach resets invisibility, walking and flight and AfterEach closes any screen
 * left open. Looks are applied with ClientCosmetics.setLocal and a tick, and vertices are read
 * back from the SubmitNodeCollector of the frame that tick produced.
 */
package cz.gartadex.notears.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import cz.gartadex.notears.client.ClientCosmetics;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12 to J14: cosmetics on players in the world frame, the style card thumbnails and the preview. */
class RenderTest {
    /**
     * K is the code that opens the wardrobe and ESCAPE the one that closes it.
     */
    private static final int K = 14, ESCAPE = 41;
    private static final int STAND_IN = 0xFF3C3B44;

    /**
     * Static, since BeforeAll starts the client once for every test in the class.
     */
    @TempDir
    static Path dir;
    static Minecraft minecraft;

    @BeforeAll
    static void joinAWorld() throws Exception {
        minecraft = Main.start(dir);
        minecraft.joinSingleplayer("Player");
    }

    @BeforeEach
    void standStill() {
        // A test that hides the player, walks or flies would otherwise leave that state to the
        // next.
        minecraft.player.invisible = false;
        minecraft.player.walkAnimationSpeed = 0;
        minecraft.player.getAbilities().flying = false;
    }

    @AfterEach
    void closeTheWardrobe() {
        if (minecraft.gui.screen() != null) {
            minecraft.keyboardHandler.keyPress(ESCAPE, 0);
        }
    }

    /**
     * Makes the look local, ticks once and returns what the player submitted in that tick's world
     * frame.
     */
    private static SubmitNodeCollector wear(CosmeticData look) {
        ClientCosmetics.setLocal(look, false);
        minecraft.tick();
        return minecraft.gameRenderer.levelFrame.get(minecraft.player.getId());
    }

    /** The local player submitted again in this frame, so the animation does not move on. */
    private static List<BufferBuilder.Vertex> again(java.util.function.Consumer<AvatarRenderState> change) {
        // Builds a fresh render state at partial tick 0, lets the test change it and submits it
        // into a new collector, leaving the shared frame untouched; the vertices of every buffer
        // are joined into one list.
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        AvatarRenderState state = (AvatarRenderState) dispatcher.getRenderer(minecraft.player).createRenderState(minecraft.player, 0f);
        change.accept(state);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        dispatcher.submit(state, new CameraRenderState(), 0, 0, 0, new PoseStack(), collector);
        List<BufferBuilder.Vertex> all = new ArrayList<>();
        collector.buffers().values().forEach(b -> all.addAll(b.vertices()));
        return all;
    }

    /**
     * Mean position of the vertices, each coordinate summed as v / n; an empty list gives 0, 0, 0.
     */
    private static float[] centre(List<BufferBuilder.Vertex> vertices) {
        float[] c = new float[3];
        vertices.forEach(v -> {
            c[0] += v.x / vertices.size();
            c[1] += v.y / vertices.size();
            c[2] += v.z / vertices.size();
        });
        return c;
    }

    @Test
    void wornCosmeticsAreDrawnInTheirPasses() {
        CosmeticData base = CosmeticData.EMPTY.withEars(EarType.CAT).withTail(TailType.FOX);
        for (WingType wings : new WingType[] {WingType.FAIRY, WingType.ANGEL, WingType.BEE}) {
            for (boolean glow : new boolean[] {true, false}) {
                // Three wing types, each with and without glow; ears and tail are always worn, so
                // the cutout pass is never empty.
                SubmitNodeCollector frame = wear(base.withWings(wings).withGlow(glow));
                String what = wings + " glow " + glow;
                assertTrue(frame.vertexCount("entity_cutout") > 0, what);
                // The translucent and glow passes appear exactly when the wing type uses them, and
                // glow only when it is also switched on.
                assertEquals(WingsRenderer.usesTranslucency(wings), frame.vertexCount("entity_translucent") > 0, what);
                assertEquals(glow && WingsRenderer.usesGlow(wings), frame.vertexCount("eyes") > 0, what);
                // Wings hide the cape; with ears and tail alone the cape is drawn again.
                assertFalse(frame.models().contains("cape"), "no cape under wings");
            }
        }
        assertTrue(wear(base).models().contains("cape"));

        // An invisible player submits no buffers at all, wings included.
        minecraft.player.invisible = true;
        SubmitNodeCollector hidden = wear(base.withWings(WingType.FAIRY));
        assertTrue(hidden.buffers().isEmpty());
    }

    @Test
    void armourPushesTheTailAndWingsOutAndWalkingMovesThem() {
        wear(CosmeticData.EMPTY.withTail(TailType.CAT));
        // Each variant is compared with the bare mean position: for a tail, leggings, a chestplate
        // and walking each move it.
        float[] bare = centre(again(s -> { }));
        assertFalse(Arrays.equals(bare, centre(again(s -> s.legsEquipment = new ItemStack("iron_leggings")))));
        assertFalse(Arrays.equals(bare, centre(again(s -> s.chestEquipment = new ItemStack("iron_chestplate")))));
        assertFalse(Arrays.equals(bare, centre(again(s -> {
            s.walkAnimationPos = 3f;
            s.walkAnimationSpeed = 1f;
        }))));

        wear(CosmeticData.EMPTY.withWings(WingType.RAVEN));
        bare = centre(again(s -> { }));
        // Wings stay exactly where they were under leggings but move for a chestplate.
        assertArrayEquals(bare, centre(again(s -> s.legsEquipment = new ItemStack("iron_leggings"))));
        assertFalse(Arrays.equals(bare, centre(again(s -> s.chestEquipment = new ItemStack("iron_chestplate")))));
    }

    @Test
    void eachStyleCardGetsAThumbnailFittedToIt() {
        // Wings are set before opening, but the wardrobe opens on the ears, so the cards counted
        // are ear styles.
        ClientCosmetics.setLocal(CosmeticData.EMPTY.withWings(WingType.ANGEL), false);
        minecraft.keyboardHandler.keyPress(K, 0);
        // The key press and then two ticks before the wardrobe's pictures are read from the GUI
        // frame.
        minecraft.tick();
        minecraft.tick();
        var pictures = minecraft.gameRenderer.guiFrame.pictures;
        int guiScale = minecraft.gameRenderer.gameRenderState().windowRenderState.guiScale;
        int cards = 0;
        for (int i = 0; i < pictures.size(); i++) {
            if (!(pictures.get(i) instanceof Thumbnails.State thumbnail) || !thumbnail.withStandIn()) {
                continue;
            }
            cards++;
            SubmitNodeCollector drawn = minecraft.gameRenderer.pictureFrames.get(i);
            CosmeticOption type = thumbnail.type();
            assertTrue(drawn.buffers().values().stream().flatMap(b -> b.vertices().stream())
                    .anyMatch(v -> v.color == STAND_IN), "the stand-in body part");
            // The glow pass is drawn only when the thumbnail asks for glow and its slot and type
            // use it.
            assertEquals(thumbnail.glow() && Cosmetics.usesGlow(thumbnail.slot(), type), drawn.vertexCount("eyes") > 0);
            assertFitted(thumbnail, drawn, guiScale);
        }
        assertEquals(CosmeticSlot.EARS.options().size() - 1, cards, "the wardrobe opens on the ears");
    }

    /**
     * Every vertex of the cosmetic lies within the picture's texture, give or take the animation; the
     * stand-in body part may run past the edge.
     */
    private static void assertFitted(PictureInPictureRenderState picture, SubmitNodeCollector drawn, int guiScale) {
        // The picture's size in pixels, its GUI extent times the GUI scale, since vertices are in
        // texture pixels.
        float width = (picture.x1() - picture.x0()) * guiScale;
        float height = (picture.y1() - picture.y0()) * guiScale;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (BufferBuilder b : drawn.buffers().values()) {
            for (BufferBuilder.Vertex v : b.vertices()) {
                if (v.color == STAND_IN) {
                    continue;
                }
                minX = Math.min(minX, v.x);
                maxX = Math.max(maxX, v.x);
                minY = Math.min(minY, v.y);
                maxY = Math.max(maxY, v.y);
            }
        }
        // Slack is 15% of the width on every side, for both axes: a card 40 wide at scale 2 is 80
        // pixels, slack 12, so x must lie strictly between −12 and 92.
        float slack = width * 0.15f;
        assertTrue(minX > -slack && maxX < width + slack && minY > -slack && maxY < height + slack,
                minX + ".." + maxX + " x " + minY + ".." + maxY + " in " + width + " x " + height);
        // The bounds must span over half the width or over half the height, so a small model
        // sitting in a corner fails.
        assertTrue(maxX - minX > width * 0.5f || maxY - minY > height * 0.5f, "fills the card");
    }

    @Test
    void thePreviewDrawsTheEditedLookAndFliesWhenToggled() {
        // Demon wings are worn when the wardrobe opens; the local look is then set to nothing, so
        // the world player and the preview differ.
        ClientCosmetics.setLocal(CosmeticData.EMPTY.withWings(WingType.DEMON), false);
        minecraft.keyboardHandler.keyPress(K, 0);
        minecraft.tick();
        ClientCosmetics.setLocal(CosmeticData.EMPTY, false);
        minecraft.tick();
        float folded = previewReach();
        // The world frame holds no buffers for the player, while the preview still has wing
        // vertices to measure.
        assertEquals(0, minecraft.gameRenderer.levelFrame.get(minecraft.player.getId()).buffers().size(),
                "the player in the world wears what was set");
        // No preview is active outside the preview's own rendering.
        assertNull(CosmeticsLayer.activePreview());

        var screen = minecraft.gui.screen();
        // The Flying toggle is found by its message and clicked 2 pixels in from its top-left
        // corner.
        var flying = screen.children().stream().filter(w -> w.getMessage().getString().equals("Flying")).findFirst().orElseThrow();
        minecraft.mouseHandler.press(flying.getX() + 2, flying.getY() + 2, 1);
        minecraft.mouseHandler.release(flying.getX() + 2, flying.getY() + 2, 1);
        // Forty ticks give the wings time to spread.
        for (int i = 0; i < 40; i++) {
            minecraft.tick();
        }
        // Spread wings must reach more than 20% further than folded ones.
        assertTrue(previewReach() > folded * 1.2f);
    }

    /**
     * Finds the player preview among the GUI pictures, takes the first buffer its frame collected
     * and returns the largest horizontal distance of a vertex from the x held in centre; throws if
     * no preview is in the frame.
     */
    private static float previewReach() {
        var pictures = minecraft.gameRenderer.guiFrame.pictures;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i) instanceof PlayerPreview.State state) {
                BufferBuilder wings = minecraft.gameRenderer.pictureFrames.get(i).buffers().values().iterator().next();
                float centre = (state.x1() - state.x0());
                float reach = 0;
                for (BufferBuilder.Vertex v : wings.vertices()) {
                    reach = Math.max(reach, Math.abs(v.x - centre));
                }
                return reach;
            }
        }
        throw new AssertionError("no preview");
    }
}
