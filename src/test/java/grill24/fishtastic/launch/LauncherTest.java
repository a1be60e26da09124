package grill24.fishtastic.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.Launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the launcher plays scripted console input in its mixin-applying class loader. */
class LauncherTest {
    @TempDir
    Path world;

    private String play(String script) throws Exception {
        System.setProperty("launcher.world", world.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run("net.minecraft.client.main.Main", "play",
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void theStartRunsCommandsTicksAndKeepsTheWorldAcrossAQuit() throws Exception {
        String first = play("""
                /fishtastic settings ambient density 40
                /fishtastic companions catchcount Player fishtastic:bluegill 3
                /fishtastic observe fishtastic:mackerel
                tick 20
                quit
                """);
        assertTrue(first.contains("Joined as Player"), first);
        assertTrue(first.contains("[chat] Ambient fish density: 40%."), first);
        assertTrue(first.contains("[chat] Observed fishtastic:mackerel."), first);
        assertTrue(first.contains("Saved and quit"), first);

        String second = play("""
                /fishtastic observe fishtastic:mackerel
                quit
                """);
        assertTrue(second.contains("[chat] You had already observed fishtastic:mackerel."), second);
    }
}
