package cz.gartadex.notears.client;

import com.mojang.authlib.GameProfile;

import cz.gartadex.notears.NotEarsCore;
import cz.gartadex.notears.client.screen.CosmeticsScreen;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;
import cz.gartadex.notears.server.ServerCosmetics;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Development-only self-test that exercises the mod inside a real client. It creates a fresh superflat world,
 * shows every themed outfit from behind, from the front and in flight, checks the wire formats, a remote player,
 * the landing and the wardrobe screen in three window sizes, and takes a screenshot at every step so the visuals
 * can be reviewed afterwards. The results of the checks are written to the log, then the game stops.
 */
final class DevAutoTest {

    /** How many ticks each step waits before it runs, leaving the expensive ones room to settle before the next. */
    private record Step(int ticks, Consumer<Minecraft> action) {
    }

    /**
     * Static state that is never reset. buildSteps only appends, so start must run once per launch
     * or every step runs twice.
     */
    private static final List<Step> STEPS = new ArrayList<>();
    private static final List<String> FAILED = new ArrayList<>();
    private static int checks;
    private static int index;
    private static int wait;
    private static boolean worldRequested;

    private DevAutoTest() {
    }

    /** Builds the steps and walks them on every client tick. */
    static void start(IEventBus gameBus) {
        NotEarsCore.LOGGER.info("NotEars autotest enabled");
        buildSteps();
        // Registered after buildSteps so the first tick already sees the full list.
        gameBus.addListener((ClientTickEvent.Post event) -> tick(Minecraft.getInstance()));
    }

    private static CosmeticData wear(EarType ears, TailType tail, WingType wings, ColorPreset color) {
        return new CosmeticData(ears, tail, wings, color, color, color, true, Fit.DEFAULT);
    }

    private static final CustomColor MIX = new CustomColor(
            CustomColor.Effect.WAVE, 6, 3, 0x2EE6FF, 0xFA1E4E, 0xFFD23A, 0xFFFFFF);

    private static final CosmeticData COLORFUL = new CosmeticData(EarType.CAT, TailType.FOX, WingType.ANGEL,
            ColorPreset.AURORA, ColorPreset.FIRE, ColorPreset.CUSTOM, true, Fit.DEFAULT, CustomColor.DEFAULT,
            CustomColor.DEFAULT, MIX);

    private static void buildSteps() {
        // Every themed outfit: an ear set, a tail and a wing shape that belong together.
        CosmeticData[] looks = {
                wear(EarType.CAT, TailType.CAT, WingType.ANGEL, ColorPreset.NATURAL),
                wear(EarType.DEMON_HORNS, TailType.DEMON, WingType.PHOENIX, ColorPreset.NATURAL),
                wear(EarType.DEMON_HORNS, TailType.DRAGON, WingType.DRAGON, ColorPreset.NATURAL),
                wear(EarType.ANTENNAE, TailType.FOX, WingType.BUTTERFLY, ColorPreset.NATURAL),
                wear(EarType.BUNNY, TailType.KITSUNE, WingType.FAIRY, ColorPreset.NATURAL),
                wear(EarType.WOLF, TailType.WOLF, WingType.MECH, ColorPreset.NATURAL),
                wear(EarType.AXOLOTL, TailType.FOX, WingType.VOID, ColorPreset.NATURAL),
                wear(EarType.FOX, TailType.FOX, WingType.DEMON, ColorPreset.RAINBOW),
                wear(EarType.MECH, TailType.MECH, WingType.MECH, ColorPreset.NATURAL),
                wear(EarType.BAT, TailType.MOUSE, WingType.BAT, ColorPreset.NATURAL),
                wear(EarType.ELF, TailType.BUNNY, WingType.FAIRY, ColorPreset.NATURAL),
                wear(EarType.DRAGON, TailType.DRAGON, WingType.DRAGON, ColorPreset.NATURAL),
                wear(EarType.DOG, TailType.SQUIRREL, WingType.NONE, ColorPreset.NATURAL),
                wear(EarType.HALO, TailType.NONE, WingType.ANGEL, ColorPreset.NATURAL),
                wear(EarType.UNICORN, TailType.AXOLOTL, WingType.NONE, ColorPreset.NATURAL),
                wear(EarType.RAM, TailType.SHARK, WingType.NONE, ColorPreset.NATURAL),
                wear(EarType.DEER, TailType.RACCOON, WingType.NONE, ColorPreset.NATURAL),
                wear(EarType.MOUSE, TailType.MOUSE, WingType.NONE, ColorPreset.GALAXY),
                wear(EarType.WOLF, TailType.WOLF, WingType.RAVEN, ColorPreset.NATURAL),
                wear(EarType.ANTENNAE, TailType.NONE, WingType.MOTH, ColorPreset.NATURAL),
                wear(EarType.BEAR, TailType.NONE, WingType.BEE, ColorPreset.NATURAL)
        };
        // Parallel to looks: the same length and order. A mismatch throws while the steps are
        // built, before the first tick.
        String[] names = {
                "angel_cat", "phoenix_demon", "dragon", "butterfly_fox", "fairy_kitsune", "mech_wolf",
                "void_axolotl", "demon_rainbow", "mech_set", "bat_mouse", "elf_bunny", "dragon_set",
                "puppy_squirrel", "halo_angel", "unicorn_axolotl", "ram_shark", "deer_raccoon",
                "mouse_galaxy", "raven_wolf", "moth_antennae", "bee_bear"
        };

        // Set the stage: a bright day, survival, nothing flying, no toasts, no HUD, camera behind looking slightly down.
        step(60, mc -> {
            command(mc, "time set noon");
            command(mc, "weather clear");
            command(mc, "gamemode survival @a");
            setFlying(mc, false);
            // The tutorial hints and toasts are cleared so they do not appear in the screenshots.
            mc.getTutorial().setStep(TutorialSteps.NONE);
            mc.gui.toastManager().clear();
            hideHud(mc, true);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            mc.player.setXRot(15);
        });

        // 1) Walk every themed outfit in a back shot that shows both ears and the whole tail.
        for (int i = 0; i < looks.length; i++) {
            // Copied into locals because the lambdas below may only capture effectively final
            // values, not the loop counter.
            CosmeticData look = looks[i];
            String name = names[i];
            step(1, mc -> ClientCosmetics.setLocal(look, false));
            step(30, mc -> shot(mc, "world-back-" + name));
        }

        // ...and one outfit where every colour has been picked by hand and the wings paint their own pattern.
        step(1, mc -> ClientCosmetics.setLocal(COLORFUL, false));
        step(30, mc -> shot(mc, "world-back-colorful"));

        step(1, mc -> {
            // The original wire format predates custom colours; reading it back must give only legacy colours.
            var legacy = Unpooled.buffer();
            COLORFUL.write(legacy);
            CosmeticData old = CosmeticData.read(legacy);
            check("original format carries only old colours", old.earsColor().isLegacy()
                    && old.tailColor().isLegacy() && old.wingsColor().isLegacy());

            var full = Unpooled.buffer();
            COLORFUL.writeFull(full);
            check("full format round trip", CosmeticData.readFull(full).equals(COLORFUL));

            // Every outfit has to survive the full format unchanged and keep its ears, tail and wings in the
            // original one.
            boolean newStyles = true;
            for (var look : looks) {
                var buf = Unpooled.buffer();
                look.writeFull(buf);
                newStyles &= CosmeticData.readFull(buf).equals(look);
                buf = Unpooled.buffer();
                look.write(buf);
                CosmeticData original = CosmeticData.read(buf);
                newStyles &= original.ears() == look.ears()
                        && original.tail() == look.tail()
                        && original.wings() == look.wings();
            }
            check("every style survives both formats", newStyles);

            // The wardrobe's own listing: every picker has to offer exactly its enum, once each.
            boolean lists = true;
            // The switch has no default. A new CosmeticSlot constant therefore stops this from
            // compiling until its enum count is added.
            for (CosmeticSlot slot : CosmeticSlot.values()) {
                int count = switch (slot) {
                    case EARS -> EarType.values().length;
                    case TAIL -> TailType.values().length;
                    case WINGS -> WingType.values().length;
                };
                // The size check catches missing options and the set check catches duplicates.
                // Together they require each option exactly once.
                lists &= slot.options().size() == count
                        && new HashSet<>(slot.options()).size() == count;
            }
            check("wardrobe lists every style", lists);
        });

        // 2) Flip to 3rd-person-front so the ears are seen from the front.
        step(1, mc -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        for (EarType ears : new EarType[]{EarType.CAT, EarType.FOX, EarType.BUNNY, EarType.DEMON_HORNS}) {
            // Wings are removed so they do not cover the ears in the front view.
            step(1, mc -> ClientCosmetics.setLocal(looks[0].withEars(ears).withWings(WingType.NONE), false));
            step(15, mc -> shot(mc, "world-front-" + ears.name().toLowerCase(Locale.ROOT)));
        }

        // Same front shot for the other ear styles, worn alone.
        for (EarType ears : new EarType[]{EarType.ELF, EarType.DRAGON, EarType.BAT, EarType.MECH, EarType.DOG,
                EarType.MOUSE, EarType.DEER, EarType.RAM, EarType.UNICORN, EarType.HALO}) {
            step(1, mc -> ClientCosmetics.setLocal(CosmeticData.EMPTY.withEars(ears), false));
            step(15, mc -> shot(mc, "world-front-" + ears.name().toLowerCase(Locale.ROOT)));
        }

        // 3) Switch to creative, go back to 3rd-person-back and take off, so the wings are shot in flight.
        step(1, mc -> {
            command(mc, "gamemode creative @a");
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        });
        // The five-tick wait gives the creative game mode time to arrive before flying is switched
        // on. The upward push lifts the player off the ground.
        step(5, mc -> {
            setFlying(mc, true);
            mc.player.setDeltaMovement(0, 0.6, 0);
        });
        // Indices into looks and names, all below their length of 21. Index 12 wears no wings.
        // Reordering looks changes which outfits are shot here.
        for (int i : new int[]{0, 1, 2, 3, 7, 8, 12, 18, 19, 20}) {
            CosmeticData look = looks[i];
            String name = names[i];
            step(1, mc -> ClientCosmetics.setLocal(look, false));
            step(30, mc -> shot(mc, "world-flying-" + name));
        }

        // ...and again with the hand-picked colours and the painted wings.
        step(1, mc -> ClientCosmetics.setLocal(COLORFUL, false));
        step(30, mc -> shot(mc, "world-flying-colorful"));

        // Proof that the flight state actually reached the server.
        step(1, mc -> check("server sees the flight", ServerCosmetics.isFlying(mc.player.getUUID())));

        // Remote players: a fake player beside us, shot once without and once with the synced flight state.
        var remoteId = UUID.fromString("00000000-0000-4000-8000-00000000beef");
        // A high entity id, so the fake player does not collide with ids of real entities in the
        // level. The same id is used to remove it again.
        int remoteEntityId = Integer.MAX_VALUE - 7;
        step(1, mc -> {
            ClientCosmetics.setLocal(CosmeticData.EMPTY, false);
            var other = new RemotePlayer(mc.level, new GameProfile(remoteId, "Remote"));
            other.setId(remoteEntityId);
            // 4.5 blocks ahead along the view yaw, 1.6 blocks to the side (yaw + 90) and 0.6 up.
            // That keeps it beside the local player in the back camera shot.
            var ahead = mc.player.position()
                    .add(Vec3.directionFromRotation(0, mc.player.getYRot()).scale(4.5))
                    .add(Vec3.directionFromRotation(0, mc.player.getYRot() + 90).scale(1.6))
                    .add(0, 0.6, 0);
            other.snapTo(ahead.x, ahead.y, ahead.z, mc.player.getYRot(), 0);
            other.setYBodyRot(mc.player.getYRot());
            other.setYHeadRot(mc.player.getYRot());
            mc.level.addEntity(other);
            ClientCosmetics.putRemote(remoteId, looks[1]);

            // Flight sync is off first so the next shot shows the remote outfit without it.
            ClientCosmetics.setRemoteFlying(remoteId, false);
        });
        step(30, mc -> shot(mc, "remote-without-flight-sync"));
        step(1, mc -> ClientCosmetics.setRemoteFlying(remoteId, true));
        step(30, mc -> shot(mc, "remote-with-flight-sync"));
        step(1, mc -> {
            // Removes the fake player and clears its outfit and flight state, so the landing and
            // wardrobe steps only see the local player.
            mc.level.removeEntity(remoteEntityId, Entity.RemovalReason.DISCARDED);
            ClientCosmetics.putRemote(remoteId, CosmeticData.EMPTY);
            ClientCosmetics.setRemoteFlying(remoteId, false);
        });

        // 4) Land: back to survival, keep flying off while falling, then check that we are on the ground and
        //    that the server knows it.
        step(1, mc -> {
            setFlying(mc, false);
            command(mc, "gamemode survival @a");
        });
        // Six steps of 15 ticks keep flying off for 90 ticks, about 4.5 seconds, while the player
        // falls. The landing check comes 20 ticks after that.
        for (int i = 0; i < 6; i++) {
            step(15, mc -> setFlying(mc, false));
        }
        // Both conditions must hold: standing on the ground and flying switched off.
        step(20, mc -> check("landed", mc.player.onGround() && !mc.player.getAbilities().flying));
        step(1, mc -> check("server sees the landing", !ServerCosmetics.isFlying(mc.player.getUUID())));

        // 5) The wardrobe, with the HUD back: small screen first, then medium and large.
        step(10, mc -> {
            hideHud(mc, false);
            ClientCosmetics.setLocal(looks[4], false);
            mc.gui.setScreen(new CosmeticsScreen(null));
        });
        wardrobe(30, "screen-small-ears", screen -> {
        });
        wardrobe(30, "screen-small-tail", screen -> screen.openTab(1));
        wardrobe(30, "screen-small-wings", screen -> screen.openTab(2));
        wardrobe(30, "screen-small-ears-fit", screen -> {
            screen.openTab(0);
            screen.scrollToEnd();
        });
        wardrobe(30, "screen-small-wings-custom", screen -> {
            screen.setPreview(COLORFUL, 165, 10, 1, false);
            screen.openTab(2);
            screen.scrollToColors();
        });
        wardrobe(30, "screen-small-wings-custom-end", CosmeticsScreen::scrollToEnd);
        // Medium screen.
        step(1, mc -> mc.getWindow().setWindowed(1600, 900));
        wardrobe(30, "screen-medium-ears", screen -> {
            screen.setPreview(looks[0], 28, 8, 1.6f, false);
            screen.openTab(0);
        });
        wardrobe(30, "screen-medium-wings-folded", screen -> {
            screen.openTab(2);
            screen.setPreview(looks[0], 180, 6, 1.45f, false);
        });
        wardrobe(20, "screen-medium-wings-folded-side", screen -> screen.setPreview(looks[0], 215, 10, 1.3f, false));
        wardrobe(20, "screen-medium-wings-folded-dragon", screen -> screen.setPreview(looks[2], 200, 6, 1.45f, false));
        wardrobe(20, "screen-medium-wings-folded-mech", screen -> screen.setPreview(looks[5], 180, 6, 1.45f, false));
        wardrobe(30, "screen-medium-wings-flying", screen -> screen.setPreview(looks[1], 160, 15, 1, true));
        wardrobe(30, "screen-medium-preview-side-tilt", screen -> screen.setPreview(looks[1], 95, 40, 2.8f, true));
        wardrobe(30, "screen-medium-ears-colors", screen -> {
            screen.setPreview(COLORFUL, 28, 8, 1.6f, false);
            screen.openTab(0);
            screen.scrollToColors();
        });
        // The custom colour editor, then typing a hex colour into its field.
        wardrobe(30, "screen-medium-wings-custom", screen -> {
            screen.setPreview(COLORFUL, 160, 12, 1, false);
            screen.openTab(2);
            screen.editCustomColor(1);
            screen.scrollToCustomEditor();
        });
        wardrobe(20, "screen-medium-wings-custom-typed", screen -> screen.typeHex("#7B2CFF"));
        // Index 1 must match the custom colour opened with editCustomColor(1) before the hex was
        // typed.
        step(1, mc -> check("hex field sets the colour",
                ClientCosmetics.local().wingsCustom().color(1) == 0x7B2CFF));
        // An empty tail slot.
        wardrobe(30, "screen-medium-tail-empty", screen -> {
            screen.setPreview(looks[1].withTail(TailType.NONE), 140, 10, 1.3f, false);
            screen.openTab(1);
        });
        // The option grid of every slot.
        wardrobe(30, "screen-medium-ears-grid", screen -> {
            screen.setPreview(looks[10], 28, 8, 1.6f, false);
            screen.openTab(0);
        });
        wardrobe(30, "screen-medium-tail-grid", screen -> {
            screen.setPreview(looks[12], 128, 10, 1.35f, false);
            screen.openTab(1);
        });
        wardrobe(30, "screen-medium-wings-grid", screen -> {
            screen.setPreview(looks[18], 160, 10, 1, false);
            screen.openTab(2);
        });

        // Large screen.
        step(1, mc -> mc.getWindow().setWindowed(1920, 1080));
        wardrobe(30, "screen-large-ears", screen -> {
            screen.setPreview(looks[7], 150, 10, 1, false);
            screen.openTab(0);
        });
        wardrobe(30, "screen-large-tail-fit", screen -> {
            screen.openTab(1);
            screen.scrollToEnd();
        });
        wardrobe(30, "screen-large-wings-custom", screen -> {
            screen.setPreview(COLORFUL, 160, 10, 1, false);
            screen.openTab(2);
            screen.scrollToColors();
        });

        // Close the wardrobe: the outfit must reach the server...
        step(1, mc -> mc.gui.screen().onClose());
        // Waits up to 100 ticks, about five seconds, for the outfit to arrive on the server.
        waitUntil(100, "server received the outfit", mc -> () -> ServerCosmetics.worn(mc.player.getUUID()).equals(COLORFUL));
        // ...and come back from it in full.
        waitUntil(100, "server sent it back in full", mc -> () -> ClientCosmetics.get(mc.player.getUUID(), false).equals(COLORFUL));
        step(5, mc -> {
            // The summary is logged before stopping so the results are on record even though the
            // game exits right after.
            NotEarsCore.LOGGER.info("NotEars autotest result: {} checks, {} failed {}", checks, FAILED.size(), FAILED);
            NotEarsCore.LOGGER.info("NotEars autotest finished");
            mc.stop();
        });
    }

    /** Steers the open wardrobe, gives the panel the given ticks to settle, and grabs the frame. */
    private static void wardrobe(int ticks, String name, Consumer<CosmeticsScreen> action) {
        step(1, mc -> {
            Screen current = mc.gui.screen();
            // If anything other than the wardrobe is open, the step counts as a failed check and
            // the screenshot after it is still taken.
            if (current instanceof CosmeticsScreen screen) {
                action.accept(screen);
            } else {
                check("wardrobe open for " + name, false);
            }
        });
        step(ticks, mc -> shot(mc, name));
    }

    /** Repeats its step every tick until the condition holds or the ticks run out, then checks the condition. */
    private static void waitUntil(int ticks, String name, Function<Minecraft, BooleanSupplier> condition) {
        // A one-element array lets the lambda keep a mutable counter. It belongs to this one
        // waitUntil call and is never reset, so the condition is tried at most ticks + 1 times:
        // for 100 that is 101 ticks, about five seconds at 20 ticks per second.
        int[] waited = {0};
        step(1, mc -> {
            // The supplier is built anew from mc on each pass, so the condition always reads the
            // current player and server state.
            if (!condition.apply(mc).getAsBoolean() && waited[0] < ticks) {
                waited[0]++;
                // Step back so this step runs again on the next tick.
                index--;
            } else {
                // The condition is evaluated again here, so a timeout and a late success both end
                // up as one check with the current result.
                check(name, condition.apply(mc).getAsBoolean());
            }
        });
    }

    /** Counts a check, remembers it if it failed, and logs the result. */
    private static void check(String name, boolean ok) {
        checks++;
        if (!ok) FAILED.add(name);
        NotEarsCore.LOGGER.info("NotEars autotest check: {} = {}", name, ok);
    }

    private static void step(int ticks, Consumer<Minecraft> action) {
        STEPS.add(new Step(ticks, action));
    }

    /** Waits until the world really is up and then walks the steps built in {@link #buildSteps()}. */
    private static void tick(Minecraft mc) {
        Screen screen = mc.gui.screen();
        if (!worldRequested) {
            if (screen instanceof AccessibilityOnboardingScreen) {
                // Get past the first-launch accessibility screen and remember that in the options.
                mc.options.onboardAccessibility = false;
                mc.options.save();
                // The title screen shown here makes the next tick take the world-creation branch.
                mc.gui.setScreen(new TitleScreen());
            } else if (screen instanceof TitleScreen) {
                // Set before createWorld so the world is requested only once, even though the
                // title screen stays up while the world loads.
                worldRequested = true;
                createWorld(mc);
            }
            return;
        }
        if (mc.player == null || mc.level == null || index >= STEPS.size()) return;
        // The first steps wait until no screen (such as the loading screen) is shown any more.
        if (screen != null && index < 3) return;
        Step step = STEPS.get(index);
        // wait is shared by all steps and reset after each one. A step with ticks 1 runs on the
        // next tick, and one with ticks 30 runs on the thirtieth tick after the previous step.
        if (++wait < step.ticks()) return;
        wait = 0;
        // index moves on before the action runs, so waitUntil can step it back to repeat itself.
        // It also makes the step number in the log below one-based.
        index++;
        try {
            step.action().accept(mc);
        } catch (RuntimeException e) {
            // A failing step counts as a failed check instead of ending the run.
            NotEarsCore.LOGGER.error("NotEars autotest step {} failed", index, e);
            check("step " + index + " ran", false);
        }
    }

    /** Creates the fresh singleplayer world the whole run takes place in. */
    private static void createWorld(Minecraft mc) {
        LevelSettings settings = new LevelSettings("notears-autotest", GameType.SURVIVAL,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                true, WorldDataConfiguration.DEFAULT);
        // The fixed seed and the flat preset give the same terrain on every run, so screenshots
        // are comparable between runs.
        mc.createWorldOpenFlows().createFreshLevel(settings.levelName(), settings, new WorldOptions(1234L, false, false),
                registries -> registries.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT).value()
                        .createWorldDimensions(),
                mc.gui.screen());
    }

    private static void setFlying(Minecraft mc, boolean flying) {
        // Only a real change is applied, so calling this every few ticks during the landing does
        // nothing while the state already matches.
        if (mc.player.getAbilities().flying != flying) {
            mc.player.getAbilities().flying = flying;
            mc.player.onUpdateAbilities();
        }
    }

    private static void hideHud(Minecraft mc, boolean hidden) {
        // The HUD only offers a toggle, so comparing first makes repeated calls with the same
        // value harmless.
        if (mc.gui.hud.isHidden() != hidden) {
            mc.gui.hud.toggle();
        }
    }

    /** Runs a command with the integrated server's permissions, if there is an integrated server. */
    private static void command(Minecraft mc, String command) {
        var server = mc.getSingleplayerServer();
        if (server != null) {
            // execute hands the command to the server thread, so it takes effect a tick or more
            // later. That is why steps that depend on a command wait before running.
            server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
        }
    }

    /** Grabs the next framebuffer frame into the game directory under the given name. */
    private static void shot(Minecraft mc, String name) {
        // The name decides the file, so two steps with the same name write the same file. The
        // message callback is ignored because the shot is logged below.
        Screenshot.grab(mc.gameDirectory, "notears-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1, message -> {
        });
        NotEarsCore.LOGGER.info("NotEars autotest screenshot {}", name);
    }
}
