/*
 * Exercises the look saved as config/notears.json under a game directory: loading it when the
 * client starts, the fallbacks for a missing, broken or partly wrong file, and a save read back by
 * a load. ClientConfig.init is given the config directory before load or save, and each test has
 * its own TempDir, so no file carries over.
 */
package cz.gartadex.notears.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2 and the rules of {@link ClientConfig}. */
class ClientConfigTest {

    @TempDir
    Path dir;

    /**
     * Writes the text as config/notears.json under the test directory, creating the config
     * directory first, and returns the file's path.
     */
    private Path write(String json) throws Exception {
        Path file = dir.resolve("config/notears.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return file;
    }

    @Test
    void theSavedLookIsWornWhenTheClientStarts() throws Exception {
        // Lower-case "bat" must still read as BAT; keys left out, such as tail and fit, take their
        // defaults.
        write("{\"ears\": \"FOX\", \"wings\": \"bat\", \"earsColor\": \"RED\", \"glow\": false}");
        // Starting the client reads the file and makes it the local look without any init or load
        // call from the test.
        Main.start(dir);
        assertEquals(new CosmeticData(EarType.FOX, TailType.NONE, WingType.BAT, ColorPreset.RED,
                ColorPreset.NATURAL, ColorPreset.NATURAL, false, Fit.DEFAULT), ClientCosmetics.local());
    }

    @Test
    void aMissingFileMeansNothingWorn() {
        // No file is written, so load finds nothing at the path.
        ClientConfig.init(dir.resolve("config"));
        assertEquals(CosmeticData.EMPTY, ClientConfig.load());
    }

    @Test
    void aBrokenFileMeansNothingWornAndIsLeftAsItWas() throws Exception {
        // Truncated JSON: the object is left open after its first entry.
        Path file = write("{\"ears\": \"CAT\", ");
        byte[] before = Files.readAllBytes(file);
        ClientConfig.init(file.getParent());
        assertEquals(CosmeticData.EMPTY, ClientConfig.load());
        // A file that could not be parsed must not be rewritten or deleted by loading.
        assertArrayEquals(before, Files.readAllBytes(file));
    }

    @Test
    void aBadValueFallsBackToItsDefaultAlone() throws Exception {
        // Each bad value sits beside a good one: an unknown enum name, a number where a name
        // belongs, an object for a boolean, text for a number, an unknown effect and an unparsable
        // colour, next to a valid tail, tailHeight, count and first colour.
        write("{\"ears\": \"SPHINX\", \"tail\": \"FOX\", \"wings\": 7, \"glow\": {}, "
                + "\"fit\": {\"earsScale\": \"big\", \"tailHeight\": 12}, "
                + "\"earsCustom\": {\"effect\": \"BLINK\", \"count\": 3, \"colors\": [\"#00FF00\", \"oops\"]}}");
        ClientConfig.init(dir.resolve("config"));
        CosmeticData data = ClientConfig.load();
        assertEquals(EarType.NONE, data.ears());
        assertEquals(TailType.FOX, data.tail());
        assertEquals(WingType.NONE, data.wings());
        assertEquals(true, data.glow());
        // earsScale fell back while tailHeight 12 from the same fit object was kept.
        assertEquals(Fit.DEFAULT.withTailHeight(12), data.fit());
        CustomColor d = CustomColor.DEFAULT;
        // Only count and the first colour come from the file; the effect, the speed and the second
        // colour, where "oops" stood, stay at CustomColor.DEFAULT.
        assertEquals(new CustomColor(d.effect(), d.speed(), 3, 0x00FF00, d.c1(), d.c2(), d.c3()), data.earsCustom());
    }

    @Test
    void savingWritesTheWholeLookAndReadsBackEqual() {
        ClientConfig.init(dir.resolve("config"));
        // Every field is set away from its default, including negative fit values and all three
        // custom colours, so a field dropped by save or load breaks the equality.
        CosmeticData look = new CosmeticData(EarType.DRAGON, TailType.KITSUNE, WingType.MOTH, ColorPreset.CUSTOM,
                ColorPreset.FIRE, ColorPreset.GRAY, false, new Fit(150, -40, 30, -20, 12, 60, -7, 159, 40),
                new CustomColor(CustomColor.Effect.SPARKLE, 9, 4, 0x102030, 0xABCDEF, 0x000001, 0xFFFFFF),
                CustomColor.DEFAULT.withEffect(CustomColor.Effect.STATIC), CustomColor.DEFAULT.remove(0));
        ClientConfig.save(look);
        assertEquals(look, ClientConfig.load());
    }
}
