/*
 * Runs /fishtastic commands on a TestServer and checks two outputs: the chat replies from messages
 * and the packets a player was sent from payloads. The tests cover settings sent to the issuing
 * player, observe and clearing it with a backup, the ecology report, a visit hosted as a school
 * and admin companion edits. Edits that clear or change saved data leave files under the world's
 * fishtastic_backups folder, which backups lists sorted by name.
 */
package grill24.fishtastic.command;

import static grill24.fishtastic.server.TestServer.messages;
import static grill24.fishtastic.server.TestServer.payloads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import grill24.fishtastic.ecology.EcologySeed;
import grill24.fishtastic.network.ClientSettingSyncPacket;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.FishSchoolSetupPacket;
import grill24.fishtastic.network.FishSchoolStatePacket;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.server.EcologySeedSync;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.TestServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FishtasticCommandTest {
    private static final Identifier BLUEGILL = Identifier.fromNamespaceAndPath("fishtastic", "bluegill");

    @TempDir
    Path world;

    private List<Path> backups() throws IOException {
        // try-with-resources closes the directory stream, and Files.list throws if the backup
        // folder was never made.
        try (Stream<Path> files = Files.list(world.resolve("fishtastic_backups"))) {
            return files.sorted().toList();
        }
    }

    @Test
    void settingsAreSentToTheIssuingPlayerAndRefusedToTheConsole() throws CommandSyntaxException {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.join("Alex", false);
        // The accepted setting is sent back as a packet, with the boolean setting carried as 1 in
        // the second one.
        assertEquals(1, test.run(alex, "fishtastic settings ambient density 40"));
        assertEquals(1, test.run(alex, "fishtastic settings tank borderlessglass true"));
        assertEquals(List.of(new ClientSettingSyncPacket(ClientSettingSyncPacket.Setting.AMBIENT_DENSITY, 40),
                        new ClientSettingSyncPacket(ClientSettingSyncPacket.Setting.TANK_BORDERLESS_GLASS, 1)),
                payloads(alex, ClientSettingSyncPacket.class));
        assertEquals(List.of("Ambient fish density: 40%.", "Tanks built with glass or stained glass now show it borderless."),
                messages(alex));
        // 101 fails while the argument is parsed, so it throws instead of returning 0.
        assertThrows(CommandSyntaxException.class, () -> test.run(alex, "fishtastic settings ambient density 101"));
        // The console has no player to receive a setting, so the command returns 0.
        assertEquals(0, test.dispatcher.execute("fishtastic settings reducedeffects true",
                test.server.createCommandSourceStack()));
    }

    @Test
    void observeRecordsAnObservableSpeciesAndClearForgetsAfterABackup() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.join("Alex", false);
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        assertEquals(1, test.run(alex, "fishtastic observe fishtastic:bluegill"));
        assertTrue(data.hasObserved(alex.getUUID(), BLUEGILL));
        // The sync entry carries a count of 0 with the observed flag set.
        assertEquals(new FishEncyclopediaSyncPacket(false, List.of(new FishEncyclopediaSyncPacket.Entry(BLUEGILL, 0, true, List.of()))),
                payloads(alex, FishEncyclopediaSyncPacket.class).getLast());
        // A second observe of the same species returns 0, and so does a species that cannot be
        // observed, which also gets a reply.
        assertEquals(0, test.run(alex, "fishtastic observe fishtastic:bluegill"));
        assertEquals(0, test.run(alex, "fishtastic observe minecraft:cod"));
        assertEquals("'minecraft:cod' is not an observable fish species.", messages(alex).getLast());

        assertEquals(1, test.run(alex, "fishtastic observe clear"));
        assertEquals("Forgot 1 observed species.", messages(alex).getLast());
        assertFalse(data.hasObserved(alex.getUUID(), BLUEGILL));
        // After the clear the player gets a packet with the flag set and no entries.
        assertEquals(new FishEncyclopediaSyncPacket(true, List.of()), payloads(alex, FishEncyclopediaSyncPacket.class).getLast());
        // Only one backup has been made so far, so it is first in the sorted list.
        Path backup = backups().get(0);
        assertTrue(backup.getFileName().toString().startsWith("observe_clear-"));
        assertTrue(Files.readString(backup).contains("fishtastic:bluegill"), "the backup holds the state before the clear");
    }

    @Test
    void ecologyReportsTheSourceChunkFromTheWorldSeed() throws CommandSyntaxException {
        TestServer test = new TestServer(world, 42L);
        ServerPlayer alex = test.join("Alex", false);
        ServerLevel level = test.server.overworld();
        alex.snapTo(8.5, 64.0, 8.5, 0.0F, 0.0F);
        // The player's block is made river so that the natural pool lists river species such as
        // bluegill.
        level.setBiome(new BlockPos(8, 64, 8),
                ModLoader.load().lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace("river")).orElseThrow());
        assertEquals(1, test.run(alex, "fishtastic ecology"));
        String[] lines = messages(alex).getLast().split("\n");
        // The fingerprint is computed from the same level seed the command uses, so the header
        // must match it.
        assertTrue(lines[0].startsWith("Ecology minecraft:overworld seed#"
                + EcologySeed.fingerprint(EcologySeedSync.seedFor(level)) + " (T=7200 L=6000"), lines[0]);
        assertTrue(lines[2].startsWith("Chunk 0,0 activity="), lines[2]);
        assertTrue(lines[3].startsWith("Natural pool at 8, 64, 8: "), lines[3]);
        assertTrue(Stream.of(lines).anyMatch(line -> line.startsWith("  fishtastic:bluegill w=")), String.join("\n", lines));
    }

    @Test
    void anOpenVisitNearAPlayerIsHostedAsASchoolUntilItsWindowEnds() throws CommandSyntaxException {
        TestServer test = new TestServer(world, 7L);
        int[] chunk = test.waterVisit(20);
        // The visit's chunk coordinates times 16 give block coordinates, and +8.5 puts Alex in the
        // middle of that chunk.
        int x0 = chunk[0] * 16;
        int z0 = chunk[1] * 16;
        ServerPlayer alex = test.join("Alex", false);
        alex.snapTo(x0 + 8.5, 64.0, z0 + 8.5, 0.0F, 0.0F);

        // After 20 ticks exactly one bluegill school is set up, and the latest state packet refers
        // to that same school.
        test.tick(20);
        List<FishSchoolSetupPacket> setups = payloads(alex, FishSchoolSetupPacket.class);
        assertEquals(1, setups.size());
        assertEquals(BLUEGILL, setups.get(0).species());
        FishSchoolStatePacket state = payloads(alex, FishSchoolStatePacket.class).getLast();
        assertEquals(setups.get(0).school(), state.schools().get(0).school());

        test.run(alex, "fishtastic visits windows");
        assertTrue(messages(alex).getLast().contains(", hosted"), messages(alex).getLast());
        test.run(alex, "fishtastic visits reveal");
        assertTrue(messages(alex).getLast().contains(": fishtastic:bluegill "), messages(alex).getLast());
        test.run(alex, "fishtastic visits weatherlog");
        assertTrue(messages(alex).getLast().startsWith("Weather log: 1 entries, now clear"), messages(alex).getLast());

        // 620 more ticks pass the end of the visit's window, and the latest state lists no
        // schools.
        test.tick(620);
        assertEquals(List.of(), payloads(alex, FishSchoolStatePacket.class).getLast().schools());
    }

    @Test
    void companionsAdminEditsNeedTheirLevelAndAreBackedUpAndSynced() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer op = test.join("Op", true);
        ServerPlayer alex = test.join("Alex", false);
        // Alex is not an operator, so the admin command fails while being parsed.
        assertThrows(CommandSyntaxException.class,
                () -> test.run(alex, "fishtastic companions catchcount Alex fishtastic:bluegill 7"));

        assertEquals(1, test.run(op, "fishtastic companions catchcount Alex fishtastic:bluegill 7"));
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        // Catch counts are keyed by the player's saved key, not by the player object.
        assertEquals(7, data.getCatchCount(data.resolvePlayerKey(alex), BLUEGILL));
        assertEquals(List.of(new FishEncyclopediaSyncPacket.Entry(BLUEGILL, 7, false, List.of())),
                payloads(alex, FishEncyclopediaSyncPacket.class).getLast().entries());

        assertEquals(1, test.run(op, "fishtastic companions unlock Alex fishtastic:bluegill"));
        assertEquals(List.of(BLUEGILL), payloads(alex, QuestSyncPacket.class).getLast().unlockedCompanions());
        // A second unlock of the same species returns 0 and tells the operator why.
        assertEquals(0, test.run(op, "fishtastic companions unlock Alex fishtastic:bluegill"));
        assertEquals("bluegill is already unlocked", messages(op).getLast());
        assertEquals(1, test.run(op, "fishtastic companions resetbonds Alex"));
        assertEquals(List.of(), payloads(alex, QuestSyncPacket.class).getLast().unlockedCompanions());
        assertEquals(4, backups().size());
    }
}
