// Host stand-in (Minecraft): one frame = the world frame (every player in the client level
// extracted, END_EXTRACTION, then submitted) and the GUI frame of the open screen (background,
// render state, picture-in-picture states to their renderers, element vertices). What the last
// frame drew stays readable; nothing is rasterised.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class GameRenderer {
    private final Minecraft minecraft;
    private final GameRenderState gameRenderState = new GameRenderState();
    private final Lighting lighting = new Lighting();
    private final Map<Class<?>, PictureInPictureRenderer<?>> pictureRenderers = new HashMap<>();

    /** The last world frame: what each player (by entity id) submitted. */
    public Map<Integer, SubmitNodeCollector> levelFrame = Map.of();
    /** The last GUI frame, with what each of its picture-in-picture states drew, in order. */
    public GuiRenderState guiFrame = new GuiRenderState();
    public List<SubmitNodeCollector> pictureFrames = List.of();
    public BufferBuilder guiVertices = new BufferBuilder();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static final class GameRenderState {
        public final WindowRenderState windowRenderState = new WindowRenderState();
    }

    /** The GUI size, 640 x 360 at GUI scale 2 unless set. */
    public static final class WindowRenderState {
        public int guiScale = 2;
        public int guiWidth = 640;
        public int guiHeight = 360;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public Lighting lighting() {
        return lighting;
    }

    public Map<Class<?>, PictureInPictureRenderer<?>> pictureRenderers() {
        return pictureRenderers;
    }

    public void createPictureInPictureRenderers() {
        for (PictureInPictureRendererRegistry.Factory factory : PictureInPictureRendererRegistry.FACTORIES) {
            PictureInPictureRenderer<?> renderer = factory.create(minecraft);
            pictureRenderers.put(renderer.getRenderStateClass(), renderer);
        }
    }

    public void render(float partialTick) {
        if (minecraft.level != null) {
            renderLevel(partialTick);
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            renderGui(screen, partialTick);
        }
    }

    private void renderLevel(float partialTick) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        Map<Integer, EntityRenderState> states = new LinkedHashMap<>();
        // Only players get a render state here, whereas the game extracts every visible entity
        // after culling, not just players.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof Player player) {
                states.put(entity.getId(), dispatcher.getRenderer(player).createRenderState(player, partialTick));
            }
        }
        LevelExtractionEvents.END_EXTRACTION.listeners().forEach(l -> l.endExtraction(minecraft));
        Map<Integer, SubmitNodeCollector> frame = new LinkedHashMap<>();
        CameraRenderState camera = new CameraRenderState();
        states.forEach((id, state) -> {
            SubmitNodeCollector collector = new SubmitNodeCollector();
            // Each player is submitted at offset zero, with a fresh pose, a default camera state
            // and its own collector, whereas the game submits each entity at its position relative
            // to the camera into one collector for the frame.
            dispatcher.submit(state, camera, 0d, 0d, 0d, new PoseStack(), collector);
            frame.put(id, collector);
        });
        levelFrame = frame;
    }

    private void renderGui(Screen screen, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        int mouseX = (int) minecraft.mouseHandler.x();
        int mouseY = (int) minecraft.mouseHandler.y();
        screen.extractBackground(graphics, mouseX, mouseY, partialTick);
        screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        List<SubmitNodeCollector> pictures = new ArrayList<>();
        for (PictureInPictureRenderState picture : graphics.guiRenderState.pictures) {
            PictureInPictureRenderer<?> renderer = pictureRenderers.get(picture.getClass());
            pictures.add(renderer.prepare(picture, gameRenderState.windowRenderState.guiScale));
        }
        BufferBuilder vertices = new BufferBuilder();
        for (GuiElementRenderState element : graphics.guiRenderState.elements) {
            element.buildVertices(vertices);
        }
        guiFrame = graphics.guiRenderState;
        pictureFrames = pictures;
        guiVertices = vertices;
    }
}
