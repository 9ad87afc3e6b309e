/*
 * Starts one client with a saved look of cat ears and a tail height of 12, joins a world and
 * drives the wardrobe screen with simulated keys, typed characters, mouse presses, drags and wheel
 * turns. Each test checks the edited look, the widgets shown or what is rendered. The client is
 * shared, so every test resets the local look to the saved one before it runs and closes any open
 * screen after. Helpers find widgets by type and message, scroll a widget into the panel's view
 * before clicking it and tick the client so each input takes effect.
 */
package cz.gartadex.notears.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.gartadex.notears.client.ClientConfig;
import cz.gartadex.notears.client.ClientCosmetics;
import cz.gartadex.notears.client.render.PlayerPreview;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.network.SyncCosmeticsFullPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3 to J8: the wardrobe as a player drives it, from the key to the commit. */
class WardrobeTest {
    /**
     * Key codes as the keyboard handler takes them; SHIFT and CONTROL are modifier bits.
     */
    private static final int K = 14, ENTER = 40, ESCAPE = 41, BACKSPACE = 42, DELETE = 76, RIGHT = 79, LEFT = 80;
    private static final int SHIFT = 1, CONTROL = 2;
    /**
     * The look that the config file written in BeforeAll must load as.
     */
    private static final CosmeticData SAVED = CosmeticData.EMPTY.withEars(EarType.CAT).withFit(Fit.DEFAULT.withTailHeight(12));

    @TempDir
    static Path dir;
    static Minecraft minecraft;

    @BeforeAll
    static void joinAWorld() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Only ears and a tail height are written; every other field must load as its default.
        Files.writeString(dir.resolve("config/notears.json"), "{\"ears\": \"CAT\", \"fit\": {\"tailHeight\": 12}}");
        minecraft = Main.start(dir);
        minecraft.joinSingleplayer("Player");
        // One tick after joining, the local look must equal the saved file.
        minecraft.tick();
        assertEquals(SAVED, ClientCosmetics.local());
    }

    /** Each test starts from the saved look, on the ears. */
    @BeforeEach
    void wearTheSavedLook() {
        // Undoes any look an earlier test left.
        ClientCosmetics.setLocal(SAVED, false);
    }

    @AfterEach
    void close() {
        // Escape closes the screen, the same way the last test commits a look.
        if (minecraft.gui.screen() != null) {
            key(ESCAPE);
        }
    }

    static CosmeticsScreen open() {
        // The key and then a tick; fails unless the screen that opened is a CosmeticsScreen.
        key(K);
        minecraft.tick();
        return assertInstanceOf(CosmeticsScreen.class, minecraft.gui.screen());
    }

    static void key(int key, int modifiers) {
        minecraft.keyboardHandler.keyPress(key, modifiers);
    }

    static void key(int key) {
        key(key, 0);
    }

    static void type(String text) {
        // Each code point goes in as one typed character, as from keys, not as a pasted string.
        text.codePoints().forEach(minecraft.keyboardHandler::charTyped);
    }

    static CosmeticsScreen screen() {
        return (CosmeticsScreen) minecraft.gui.screen();
    }

    /**
     * The look being edited on the screen, which the checks read instead of the local look.
     */
    static CosmeticData data() {
        return screen().data();
    }

    static <T extends AbstractWidget> List<T> all(Class<T> type) {
        // Children of the screen that are of the given type, in the screen's order.
        return screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T extends AbstractWidget> T find(Class<T> type, String message) {
        // Throws if no widget of that type has exactly this message.
        return all(type).stream().filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    /** Frames a little apart, so eased values (scroll, zoom) arrive. */
    static void settle() {
        // Fifteen ticks 15 ms apart, about 225 ms in all, so eased values have real time to
        // arrive.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            minecraft.tick();
        }
    }

    /** Turns the wheel over the panel until the content widget is wholly in view. */
    static void reveal(UiWidget widget) {
        // clip is the panel area the widget is drawn in; with no clip the loop never runs and
        // nothing is scrolled.
        ScreenRectangle view = widget.clip;
        for (int i = 0; i < 20 && view != null; i++) {
            // In view means visible, with both its top and its bottom inside the clip.
            if (widget.visible && widget.getY() >= view.y() && widget.getY() + widget.getHeight() <= view.y() + view.height()) {
                return;
            }
            // One wheel step up when the widget is above the view, down otherwise, with the
            // pointer 4 pixels inside the view's corner.
            minecraft.mouseHandler.scroll(view.x() + 4, view.y() + 4, widget.getY() < view.y() ? 1 : -1);
            settle();
        }
        // After 20 steps without reaching view this fails for a clipped widget; a null clip
        // passes.
        assertTrue(view == null, "could not scroll to " + widget.getMessage());
    }

    static void clickAt(UiWidget widget, double x, double y) {
        // The widget is scrolled into view first, so x and y are offsets within it; the tick lets
        // the click take effect.
        reveal(widget);
        minecraft.mouseHandler.press(widget.getX() + x, widget.getY() + y, 1);
        minecraft.mouseHandler.release(widget.getX() + x, widget.getY() + y, 1);
        minecraft.tick();
    }

    static void click(UiWidget widget) {
        clickAt(widget, widget.getWidth() / 2.0, widget.getHeight() / 2.0);
    }

    static GuiRenderState frame() {
        return minecraft.gameRenderer.guiFrame;
    }

    static PlayerPreview.State preview() {
        // The first player preview in the last GUI frame; throws if none was drawn.
        return frame().pictures.stream().filter(PlayerPreview.State.class::isInstance)
                .map(PlayerPreview.State.class::cast).findFirst().orElseThrow();
    }

    @Test
    void theKeyEscapeAndDoneCloseTheWardrobeButNotTheKeyWhileTheHexFieldIsEdited() {
        open();
        // The open key also closes the wardrobe.
        key(K);
        assertNull(minecraft.gui.screen());
        open();
        key(ESCAPE);
        assertNull(minecraft.gui.screen());
        open();
        click(find(UiButton.class, "Done"));
        assertNull(minecraft.gui.screen());

        open();
        // With the hex field focused, the K that follows is typed into it and the screen stays
        // open.
        click(all(UiCustomSwatch.class).getFirst());
        click(all(UiHexField.class).getFirst());
        key(K);
        assertInstanceOf(CosmeticsScreen.class, minecraft.gui.screen());
    }

    @Test
    void theClickedCardIsWornAndTheEmptyCardHidesColourAndFit() {
        open();
        click(find(UiSlotButton.class, "Tail"));
        // Choosing a card changes the local look at once, before the wardrobe is closed.
        click(find(UiCard.class, "Fox"));
        assertEquals(TailType.FOX, ClientCosmetics.local().tail());
        assertFalse(all(UiSwatch.class).isEmpty());

        click(find(UiCard.class, "None"));
        assertEquals(TailType.NONE, data().tail());
        // With nothing worn there are no swatches or sliders, only a note starting "Nothing worn
        // here".
        assertTrue(all(UiSwatch.class).isEmpty());
        assertTrue(all(UiSlider.class).isEmpty());
        assertTrue(frame().texts.stream().anyMatch(t -> t.text().startsWith("Nothing worn here")));
        // Returns the screen to the ears slot before it is closed.
        click(find(UiSlotButton.class, "Ears"));
    }

    @Test
    void swatchesSetTheColourAndTheCustomSwatchOpensItsEditor() {
        open();
        click(find(UiSwatch.class, "Red"));
        assertEquals(ColorPreset.RED, data().earsColor());
        click(find(UiSwatch.class, "Fire"));
        assertEquals(ColorPreset.FIRE, data().earsColor());
        // A preset swatch, even Fire, opens no hex field.
        assertTrue(all(UiHexField.class).isEmpty());

        click(all(UiCustomSwatch.class).getFirst());
        assertEquals(ColorPreset.CUSTOM, data().earsColor());
        // The custom swatch selects CUSTOM and shows a single colour picker.
        assertEquals(1, all(UiColorPicker.class).size());
        int count = data().earsCustom().count();
        // The + and − chips change the number of stops by one each way.
        click(find(UiChip.class, "+"));
        assertEquals(count + 1, data().earsCustom().count());
        click(find(UiChip.class, "-"));
        assertEquals(count, data().earsCustom().count());

        click(find(UiChip.class, "Static"));
        assertEquals(CustomColor.Effect.STATIC, data().earsCustom().effect());
        // A Static gradient has no Speed slider; Pulse brings one back.
        assertTrue(all(UiSlider.class).stream().noneMatch(s -> s.getMessage().getString().equals("Speed")));
        click(find(UiChip.class, "Pulse"));
        UiSlider speed = find(UiSlider.class, "Speed");
        // A click one pixel from the right end, 5 down, sets the greatest speed.
        clickAt(speed, speed.getWidth() - 1, 5);
        assertEquals(CustomColor.MAX_SPEED, data().earsCustom().speed());
        click(find(UiSwatch.class, "Natural"));
        // Leaving CUSTOM for Natural hides the editor again.
        assertTrue(all(UiHexField.class).isEmpty());
    }

    @Test
    void theHexFieldTakesDigitsEnterErasingAndTheClipboard() {
        open();
        click(all(UiCustomSwatch.class).getFirst());
        // The Color 1 chip picks c0 for editing before the field is focused.
        click(find(UiChip.class, "Color 1"));
        click(all(UiHexField.class).getFirst());

        // Five digits are held without applying; the sixth applies the whole value, which replaced
        // the field's old text from the first key on.
        type("00ff0");
        assertNotEquals(0x00FF00, data().earsCustom().c0(), "five digits are not applied yet");
        type("0");
        assertEquals(0x00FF00, data().earsCustom().c0(), "the first key replaced the value, the sixth applied it");

        // A further digit into a full field is ignored; the erasing and the C that follow leave a
        // short value that Enter applies as 0x0000CC.
        type("A");
        key(BACKSPACE);
        key(BACKSPACE);
        key(BACKSPACE);
        key(DELETE);
        type("C");
        key(ENTER);
        assertEquals(0x0000CC, data().earsCustom().c0(), "typing into a full field does nothing; Enter applies a short value");

        type("9");
        // Control with key 4 selects all, so one Backspace clears the field and six digits then
        // set 0x123456.
        key(4, CONTROL);
        key(BACKSPACE);
        type("123456");
        assertEquals(0x123456, data().earsCustom().c0(), "Ctrl+A selects the value, Backspace clears it whole");
        // Control with key 6 copies the value, with a leading #, to the clipboard.
        key(6, CONTROL);
        assertEquals("#123456", minecraft.keyboardHandler.getClipboard());
        minecraft.keyboardHandler.setClipboard("#12345G");
        // Control with key 25 pastes; one non-hex digit makes the whole paste be ignored, while a
        // leading space and lower case are accepted.
        key(25, CONTROL);
        assertEquals(0x123456, data().earsCustom().c0(), "a malformed paste is ignored");
        minecraft.keyboardHandler.setClipboard(" #abcdef");
        key(25, CONTROL);
        assertEquals(0xABCDEF, data().earsCustom().c0());
    }

    @Test
    void thePickerTakesClicksDragsAndArrowKeys() {
        open();
        click(all(UiCustomSwatch.class).getFirst());
        click(find(UiChip.class, "Color 1"));
        UiColorPicker picker = all(UiColorPicker.class).getFirst();
        reveal(picker);
        // pad is the picker's height less the gap and the hue strip: the height of the area above
        // the strip, where lower means less value.
        int pad = picker.getHeight() - UiColorPicker.GAP - UiColorPicker.HUE_HEIGHT;
        // Bottom-left is the left end of the hue strip, hue 0; top-right of the area above is full
        // saturation and value, so red.
        clickAt(picker, 0, picker.getHeight() - 1);
        clickAt(picker, picker.getWidth() - 1, 0);
        assertEquals(0xFF0000, data().earsCustom().c0(), "hue 0, then full saturation and value");

        double x = picker.getX() + picker.getWidth() - 1;
        minecraft.mouseHandler.press(x, picker.getY(), 1);
        // Dragging from top-right to 20 pixels past the bottom of that area clamps value to zero,
        // black.
        minecraft.mouseHandler.drag(x, picker.getY() + pad + 20, 1);
        minecraft.mouseHandler.release(x, picker.getY() + pad + 20, 1);
        assertEquals(0x000000, data().earsCustom().c0(), "dragged to the bottom: no value");

        // Key 82, plain and then with Shift, raises value; green and blue stay zero, so the hue is
        // still red.
        key(82);
        key(82, SHIFT);
        int grey = data().earsCustom().c0();
        assertEquals(0, grey & 0xFFFF, "value up, hue still red");
        // Shift+Right twice moves the hue from red toward yellow, giving green a value.
        key(RIGHT, SHIFT);
        key(RIGHT, SHIFT);
        assertTrue((data().earsCustom().c0() >> 8 & 0xFF) > 0, "the hue moved toward yellow");
    }

    @Test
    void fitSlidersMoveClampStepAndResetThisSlotOnly() {
        open();
        UiSlider size = find(UiSlider.class, "Size");
        // A click at the slider's right end sets the largest ear scale.
        clickAt(size, size.getWidth() - 1, 5);
        assertEquals(Fit.MAX_SCALE, data().fit().earsScale());
        minecraft.mouseHandler.press(size.getX() + size.getWidth() - 1, size.getY() + 5, 1);
        // Dragging 40 pixels past the left end clamps at the smallest scale.
        minecraft.mouseHandler.drag(size.getX() - 40, size.getY() + 5, 1);
        minecraft.mouseHandler.release(size.getX() - 40, size.getY() + 5, 1);
        assertEquals(Fit.MIN_SCALE, data().fit().earsScale(), "dragged past the left end");
        // Left at the minimum changes nothing.
        key(LEFT);
        assertEquals(Fit.MIN_SCALE, data().fit().earsScale(), "clamped");
        key(RIGHT);
        // Right and then Shift+Right move 6 together from the minimum.
        key(RIGHT, SHIFT);
        assertEquals(Fit.MIN_SCALE + 6, data().fit().earsScale());

        click(find(UiButton.class, "Reset"));
        // Reset restores the ear fit alone; the tail height of 12 from the saved look stays.
        assertEquals(Fit.DEFAULT.withTailHeight(12), data().fit());
    }

    @Test
    void randomizeAndClearKeepGlowFitAndCustomColoursAndTheTogglesFlip() {
        open();
        // Glow starts on and this click turns it off; the Tilt click and the custom swatch also
        // edit the look before it is recorded.
        click(find(UiToggle.class, "Glow"));
        assertFalse(data().glow());
        click(find(UiSlider.class, "Tilt"));
        click(all(UiCustomSwatch.class).getFirst());
        CosmeticData before = data();

        // Randomize keeps glow, fit and all three custom colours.
        click(find(UiButton.class, "Randomize"));
        assertEquals(before.glow(), data().glow());
        assertEquals(before.fit(), data().fit());
        assertEquals(List.of(before.earsCustom(), before.tailCustom(), before.wingsCustom()),
                List.of(data().earsCustom(), data().tailCustom(), data().wingsCustom()));

        click(find(UiButton.class, "Clear"));
        // Clear resets everything but glow, fit and the custom colours.
        assertEquals(CosmeticData.EMPTY.withGlow(false).withFit(before.fit()).withCustoms(before.earsCustom(),
                before.tailCustom(), before.wingsCustom()), data());

        // The Flying toggle changes the preview's flight, not the look; Glow then flips back on.
        assertFalse(preview().preview().flying());
        click(find(UiToggle.class, "Flying"));
        assertTrue(preview().preview().flying());
        click(find(UiToggle.class, "Glow"));
        assertTrue(data().glow());
    }

    @Test
    void thePreviewTurnsAndZoomsAndThePanelScrolls() {
        open();
        PlayerPreview.State before = preview();
        // A drag 30 pixels right from the preview's centre, then the wheel 2 up over it.
        int x = (before.x0() + before.x1()) / 2;
        int y = (before.y0() + before.y1()) / 2;
        minecraft.mouseHandler.press(x, y, 1);
        minecraft.mouseHandler.drag(x + 30, y, 1);
        minecraft.mouseHandler.release(x + 30, y, 1);
        minecraft.mouseHandler.scroll(x, y, 2);
        settle();
        PlayerPreview.State after = preview();
        // The drag turns the body and the wheel raises the preview's scale.
        assertNotEquals(((AvatarRenderState) before.renderState()).bodyRot, ((AvatarRenderState) after.renderState()).bodyRot);
        assertTrue(after.scale() > before.scale(), "zoomed in");

        UiCard first = all(UiCard.class).getFirst();
        ScreenRectangle view = first.clip;
        int top = first.getY();
        // Wheel 2 down over the panel moves the first card up.
        minecraft.mouseHandler.scroll(view.x() + 4, view.y() + 4, -2);
        settle();
        assertTrue(first.getY() < top, "the wheel scrolled the panel");
        int right = view.x() + view.width();
        // A press 2 pixels in from the panel's right edge grabs the scrollbar; dragging from the
        // view's top to its bottom scrolls to the end, leaving the first card above the view.
        minecraft.mouseHandler.press(right - 2, view.y(), 1);
        minecraft.mouseHandler.drag(right - 2, view.y() + view.height(), 1);
        minecraft.tick();
        minecraft.mouseHandler.release(right - 2, view.y() + view.height(), 1);
        assertTrue(first.getY() + first.getHeight() < view.y(), "the scrollbar dragged to the end");
    }

    @Test
    void closingCommitsOnce() throws Exception {
        // A second player on the integrated server, whose received packets show what other players
        // are sent.
        ServerPlayer watcher = minecraft.getSingleplayerServer().connect(UUID.randomUUID(), "Watcher", id -> true, p -> { });
        open();
        click(find(UiCard.class, "Mech"));
        // Packets from before the close are dropped, so only what closing sends is counted.
        watcher.connection.received().clear();
        key(ESCAPE);
        // After Escape and a tick, Mech must be the local look, the loaded config and the text in
        // the file.
        minecraft.tick();
        CosmeticData look = ClientCosmetics.local();
        assertEquals(EarType.MECH, look.ears());
        assertEquals(look, ClientConfig.load());
        assertTrue(Files.readString(dir.resolve("config/notears.json")).contains("\"MECH\""));
        // Exactly one full sync, with this player's id and the committed look, reaches the
        // watcher.
        assertEquals(List.of(new SyncCosmeticsFullPayload(minecraft.player.getUUID(), look)), watcher.connection.received());
    }
}
