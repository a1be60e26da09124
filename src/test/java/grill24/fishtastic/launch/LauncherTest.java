/*
 * Runs the game through Launcher on scripted console lines and asserts on the captured text. Each
 * script mixes slash commands, tick counts, input actions such as click, hover, key and hold, and
 * probes such as frame, hud and screen. Every script ends in quit, whose output includes Saved and
 * quit. play points the launcher at the JUnit temp folder, so two play calls in one test share a
 * world.
 */
package grill24.fishtastic.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.Launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the launcher plays scripted console input in its mixin-applying class loader. */
class LauncherTest {
    @TempDir
    Path world;

    private String play(String script) throws Exception {
        // The property is set before each run, so a second play in the same test reuses this
        // folder; that is how the first test sees its saved settings and observation again.
        System.setProperty("launcher.world", world.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The script bytes are fed in as console input, and the output is captured in UTF-8 with
        // autoflush and returned as one string.
        Launcher.run("net.minecraft.client.main.Main", "play",
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void theStartRunsCommandsTicksAndKeepsTheWorldAndSettingsAcrossAQuit() throws Exception {
        // First run: density 0 and the mackerel observation are stored, and quit saves them.
        String first = play("""
                /fishtastic settings ambient density 0
                /fishtastic companions catchcount Player fishtastic:bluegill 3
                /fishtastic observe fishtastic:mackerel
                tick 20
                quit
                """);
        assertTrue(first.contains("Joined as Player"), first);
        assertTrue(first.contains("[chat] Ambient fish density: 0%."), first);
        assertTrue(first.contains("[chat] Observed fishtastic:mackerel."), first);
        assertTrue(first.contains("Saved and quit"), first);

        // Second run in the same world: observing again reports the earlier observation, and with
        // density 0 read back, no ambient fish are drawn even after water and a river biome are
        // filled in.
        String second = play("""
                /fishtastic observe fishtastic:mackerel
                fill -8 57 -8 24 62 24 minecraft:water
                fillbiome -8 -8 24 24 minecraft:river
                tick 40
                frame
                quit
                """);
        assertTrue(second.contains("[chat] You had already observed fishtastic:mackerel."), second);
        assertTrue(second.contains("[frame] 0 item models"), "the density read back at the start hides the ambient fish:\n" + second);
    }

    @Test
    void fromTheInventoryTabAndTheBondKeyToCompanionsDrawnInTheWorld() throws Exception {
        // Two bluegill are given so that one can be equipped through screen clicks at fixed pixel
        // positions and the other bonded by holding the bond key for 20.
        String out = play("""
                fill -8 57 -8 24 62 24 minecraft:water
                fillbiome -8 -8 24 24 minecraft:river
                /fishtastic settings ambient density 100
                give fishtastic:bluegill 2
                /fishtastic companions unlock Player fishtastic:bluegill
                tick 2
                inventory
                click 280 28
                tick 2
                click 135 137
                tick 2
                click 380 153
                tick 2
                screen
                close
                tick 1
                inventory
                hover 133 179
                screen
                tick 1
                hold key.fishtastic.bond_companion 20
                close
                tick 200
                frame
                jukebox 2 64 2 minecraft:13
                tick 5
                quit
                """);
        assertTrue(out.contains("screen.fishtastic.companion.your_companions"), "the tab opened the companions screen:\n" + out);
        assertTrue(!out.contains("[frame] 0 "), "ambient fish and the companion are drawn in the world:\n" + out);
        assertTrue(out.contains("screen.fishtastic.companion.hold @133,179"), "the fish's tooltip tells of the bond key:\n" + out);
        assertTrue(out.contains("screen.fishtastic.companion.equipped"), "the species opened and its fish was equipped:\n" + out);
        // Two occurrences of the species id split the saved party file into three pieces, one
        // occurrence for each bonded bluegill.
        assertTrue(Files.readString(world.resolve("data/fishtastic/companion_parties.json")).split("fishtastic:bluegill").length == 3,
                "the Equip click and the bond key held over the other fish bonded both");
    }

    @Test
    void visitsComeAndGoOverTimeAndTheDensitySettingApplies() throws Exception {
        // With density 0, only a visiting school can be drawn, so the first frame counts the
        // school alone.
        String out = play("""
                fill -48 57 -48 63 62 63 minecraft:water
                fillbiome -48 -48 63 63 minecraft:river
                /fishtastic settings ambient density 0
                tick 40
                /fishtastic visits windows
                frame
                tick 300
                /fishtastic visits windows
                frame
                /fishtastic settings ambient density 100
                tick 40
                frame
                quit
                """);
        // Worked numbers: window -1 spans [-5738, 262), which is 6000 ticks, and ends in 221, so
        // the query ran at tick 41. After tick 300, the next query is at tick 341, past 262, and
        // lists 0.
        assertTrue(out.contains("chunk 2,2 window -1 [-5738, 262) open, ends in 221, 56 blocks away, hosted"), out);
        assertTrue(out.contains("[frame] 5 item models"), "the visiting school alone is drawn:\n" + out);
        assertTrue(out.contains("at tick 341: 0\n[frame] 0 item models"), "the school left with its window:\n" + out);
        assertTrue(!out.endsWith("[frame] 0 item models drawn in the world\nSaved and quit\n"), "ambient fish came with the density:\n" + out);
    }

    @Test
    void theDemoMinigameShowsOnTheHudAndTheImpulseKeyReelsIn() throws Exception {
        // After the demo opens, one impulse key press and one tick move the reel from 50% to 58%.
        String out = play("""
                /fishtastic dev companion minigame
                hud
                key key.fishtastic.fishing_minigame_impulse
                tick 1
                hud
                /fishtastic dev companion stopgame
                hud
                quit
                """);
        assertTrue(out.contains("[chat] Demo minigame open"), out);
        assertTrue(out.contains("Reel 50%"), out);
        assertTrue(out.contains("Reel 58%"), "the impulse pushed the bar up:\n" + out);
        assertTrue(out.contains("[chat] Demo minigame closed"), out);
    }

    @Test
    void aCompanionPerchesOnItsOwnerAndIsDrawnOnThePlayer() throws Exception {
        // Frames are taken after 1 tick and after 200 more, and each must show one item model.
        String out = play("""
                give fishtastic:bluegill 1
                /fishtastic companions unlock Player fishtastic:bluegill
                /fishtastic dev companion on
                tick 1
                frame
                tick 200
                frame
                quit
                """);
        assertTrue(out.contains("[chat] Bonded with"), out);
        assertTrue(out.contains("[frame] 1 item models"), "the swimming companion is drawn in the world, then perched:\n" + out);
        // lastIndexOf beyond indexOf proves two separate frame lines with one model, not a single
        // match.
        assertTrue(out.lastIndexOf("[frame] 1 item models") > out.indexOf("[frame] 1 item models"), out);
    }

    @Test
    void aJukeboxMakesNearbyCompanionsDanceWhileItPlays() throws Exception {
        String out = play("""
                give fishtastic:bluegill 1
                /fishtastic companions unlock Player fishtastic:bluegill
                /fishtastic dev companion on
                /fishtastic dev companion debug true
                tick 5
                jukebox 2 64 2 minecraft:13
                tick 5
                hud
                jukebox-stop 2 64 2
                tick 5
                hud
                /fishtastic dev companion debug false
                quit
                """);
        // The first DANCE comes from the hud read while the record plays. The text from the next
        // slot 1 onward must hold no DANCE, so the hud read after jukebox-stop shows none.
        int playing = out.indexOf("DANCE");
        assertTrue(playing > 0, out);
        assertTrue(out.indexOf("slot 1", playing) > 0 && !out.substring(out.indexOf("slot 1", playing)).contains("DANCE"),
                "the dance stops with the music:\n" + out);
    }
}
