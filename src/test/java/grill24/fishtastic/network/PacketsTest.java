/*
 * Tests the mod's custom packets end to end over a test server's local connection, with one
 * client-connected player alongside server-only players. Client handlers are registered as list
 * collectors, and packets are sent from the server or from the client.
 * Minecraft.getInstance().tick() or TestServer.exchange lets the receiving side decode and handle
 * them before the asserts read the lists. The tests cover login sync, companion actions,
 * encyclopedia and shop requests, menu and tutorial actions, and checks on fish observations.
 */
package grill24.fishtastic.network;

import static grill24.fishtastic.server.TestServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.ecology.AmbientRoster;
import grill24.fishtastic.fishtank.FishTankShape;
import grill24.fishtastic.menu.FishTankAssemblyMenu;
import grill24.fishtastic.server.EcologySeedSync;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.FishSchoolSavedData;
import grill24.fishtastic.server.TestServer;
import grill24.fishtastic.tutorial.CompanionTutorialStep;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;
import grill24.fishtastic.tutorial.TutorialManager;
import grill24.fishtastic.tutorial.TutorialStep;

import io.github.currenj.gelatinui.registration.menu.MenuRegistration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketsTest {
    /**
     * Bluegill's id, reused for catch counts, encyclopedia claims and observations.
     */
    private static final Identifier BLUEGILL = Fishtastic.id("bluegill");

    @TempDir
    Path world;

    /** Sends from the client, lets the server handle it and the client handle the answers. */
    private static void fromClient(TestServer test, CustomPacketPayload payload) {
        // This only queues the payload; exchange carries it across and delivers any replies, so a
        // test can assert as soon as fromClient returns.
        FishtasticTransport.sendToServer(payload);
        test.exchange();
    }

    @Test
    void payloadsCrossTheLocalConnectionEncodedAndAreHandledOnTheReceivingTick() {
        TestServer test = new TestServer(world, 1L);
        // Alex is the player with a client connection; packets sent to him reach the client
        // handlers registered here when the client ticks.
        ServerPlayer alex = test.joinClient("Alex");
        List<ClientSettingSyncPacket> settings = new ArrayList<>();
        ClientSettingSyncPacket.registerClientHandler(settings::add);
        ClientSettingSyncPacket.sendToPlayer(alex, ClientSettingSyncPacket.Setting.AMBIENT_DENSITY, 40);
        assertEquals(List.of(), settings, "nothing is handled before the client ticks");
        Minecraft.getInstance().tick();
        assertEquals(List.of(new ClientSettingSyncPacket(ClientSettingSyncPacket.Setting.AMBIENT_DENSITY, 40)), settings);
        // payloads gives the instance the server sent, and a different identity from the handled
        // one shows that the packet went through encoding and decoding.
        assertNotSame(TestServer.payloads(alex, ClientSettingSyncPacket.class).get(0), settings.get(0),
                "the client gets a decoded copy");

        List<QuestSyncPacket> quests = new ArrayList<>();
        QuestSyncPacket.registerClientHandler(quests::add);
        // The client's request is answered with one QuestSyncPacket, which exchange delivers to
        // the handler.
        fromClient(test, new RequestQuestLogPacket());
        assertEquals(1, quests.size());
    }

    @Test
    void loginSyncReachesTheClient() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer bea = test.join("Bea", false);
        // Bea joins before Alex and gets a mackerel companion in party slot 0, so Alex's party
        // sync has another player's party to carry.
        Companions.equip(bea, 0, new ItemStack(item("mackerel")));
        ServerPlayer alex = test.joinClient("Alex");
        List<Object> received = new ArrayList<>();
        QuestSyncPacket.registerClientHandler(received::add);
        FishEncyclopediaSyncPacket.registerClientHandler(received::add);
        TutorialSyncPacket.registerClientHandler(received::add);
        EncyclopediaTutorialSyncPacket.registerClientHandler(received::add);
        CompanionTutorialSyncPacket.registerClientHandler(received::add);

        // Both of the following packets are built from the same saved catch data.
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        QuestSyncPacket.sendToPlayer(alex, data);
        FishEncyclopediaSyncPacket.sendToPlayer(alex, data);
        TutorialManager.onPlayerJoin(alex);
        CompanionPartySyncPacket.onPlayerJoin(alex);
        // Everything queued above is handled on this one tick, in send order, and the index-based
        // asserts below depend on that order.
        Minecraft.getInstance().tick();

        assertTrue(received.get(0) instanceof QuestSyncPacket);
        // Alex has no catches yet, so the encyclopedia sync is a full one with no entries.
        assertEquals(new FishEncyclopediaSyncPacket(true, List.of()), received.get(1));
        // A new player's tutorials: the main one starts at catching a fish, the encyclopedia one
        // at opening the encyclopedia, and the companion one is already complete.
        assertEquals(List.of(new TutorialSyncPacket(TutorialStep.CATCH_FISH),
                new EncyclopediaTutorialSyncPacket(EncyclopediaTutorialStep.OPEN_ENCYCLOPEDIA),
                new CompanionTutorialSyncPacket(CompanionTutorialStep.COMPLETE)), received.subList(2, 5));
        // The client cache holds Bea's mackerel in slot 0 and an empty party for Alex.
        assertTrue(CompanionPartyClientCache.get(bea.getUUID()).get(0).is(item("mackerel")));
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).isEmpty());
    }

    @Test
    void companionPacketsBondMoveRenameUnequipAndTakeFromAPile() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.joinClient("Alex");
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        // Catch counts of 20 for both fish, plus one of each in inventory slots 0 and 1, are the
        // setup under which both equip requests below report BONDED.
        data.setCatchCount(alex.getUUID(), "Alex", BLUEGILL, 20);
        data.setCatchCount(alex.getUUID(), "Alex", Fishtastic.id("mackerel"), 20);
        alex.getInventory().setItem(0, new ItemStack(item("bluegill")));
        alex.getInventory().setItem(1, new ItemStack(item("mackerel")));
        List<CompanionFeedbackPacket.Outcome> feedback = new ArrayList<>();
        CompanionFeedbackPacket.registerClientHandler(packet -> feedback.add(packet.outcome()));

        fromClient(test, new EquipCompanionPacket(new ItemStack(item("bluegill"))));
        fromClient(test, new EquipCompanionPacket(new ItemStack(item("mackerel"))));
        // Moving slot 1 to slot 0 puts the mackerel in the lead, so the rename of slot 0 names the
        // mackerel and the unequip of slot 1 returns the bluegill.
        fromClient(test, new MoveCompanionPacket(1, 0));
        // The surrounding spaces are trimmed, and the stored name is "Finn".
        fromClient(test, new RenameCompanionPacket(0, "  Finn  "));
        fromClient(test, new UnequipCompanionPacket(1));
        assertEquals(List.of(CompanionFeedbackPacket.Outcome.BONDED, CompanionFeedbackPacket.Outcome.BONDED,
                CompanionFeedbackPacket.Outcome.MOVED, CompanionFeedbackPacket.Outcome.RENAMED,
                CompanionFeedbackPacket.Outcome.UNEQUIPPED), feedback);
        ItemStack lead = CompanionPartyClientCache.get(alex.getUUID()).get(0);
        assertTrue(lead.is(item("mackerel")));
        assertEquals("Finn", lead.get(DataComponents.CUSTOM_NAME).getString());
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(1).isEmpty());
        assertTrue(alex.getInventory().getItem(0).is(item("bluegill")), "the unequipped fish came back");

        // A pile of one cod and two bluegill goes into slot 5; taking a bluegill puts it on Alex's
        // carried stack and leaves the pile's second entry at count 1.
        ItemStack pile = new ItemStack(FishtasticItems.PILE_OF_FISH.value());
        FishtasticItemData.setBundleContents(pile, new BundleContents(List.of(
                new ItemStackTemplate(Items.COD, 1, Map.of()), new ItemStackTemplate(item("bluegill"), 2, Map.of()))));
        alex.getInventory().setItem(5, pile);
        fromClient(test, new TakePileFishPacket(new ItemStack(item("bluegill"))));
        assertTrue(alex.containerMenu.getCarried().is(item("bluegill")));
        assertEquals(1, FishtasticItemData.bundleContentsOrEmpty(alex.getInventory().getItem(5)).items().get(1).count());
    }

    @Test
    void encyclopediaAndShopRequestsAnswerTheClient() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.joinClient("Alex");
        // Five bluegill catches qualify for exactly the bronze and silver reward sections, as the
        // entry below shows.
        FishCatchSavedData.getOrCreate(test.server).setCatchCount(alex.getUUID(), "Alex", BLUEGILL, 5);
        List<Object> received = new ArrayList<>();
        FishEncyclopediaSyncPacket.registerClientHandler(received::add);
        EncyclopediaTutorialSyncPacket.registerClientHandler(received::add);
        // This packet's client handler is set as a plain field rather than through a register
        // call.
        QuestActionResultPacket.clientHandler = received::add;

        fromClient(test, new ClaimAllEncyclopediaRewardsPacket(Optional.of(BLUEGILL)));
        // The claim is answered with an encyclopedia sync whose single entry lists the sections
        // just claimed.
        assertEquals(List.of(new FishEncyclopediaSyncPacket.Entry(BLUEGILL, 5, false,
                List.of(EncyclopediaRewardSection.BRONZE, EncyclopediaRewardSection.SILVER))),
                ((FishEncyclopediaSyncPacket) received.getLast()).entries());
        // Claiming again finds nothing, so the list still holds only the first sync.
        fromClient(test, new ClaimAllEncyclopediaRewardsPacket(Optional.of(BLUEGILL)));
        assertEquals(1, received.size(), "nothing new to claim, nothing sent");

        // Asking for the full encyclopedia sends a full sync and also completes the encyclopedia
        // tutorial, which appears at index 2.
        fromClient(test, new RequestFishEncyclopediaPacket(true));
        assertTrue(received.get(1) instanceof FishEncyclopediaSyncPacket sync && sync.full());
        assertEquals(new EncyclopediaTutorialSyncPacket(EncyclopediaTutorialStep.COMPLETE), received.get(2));

        // Both refreshes with request id 5 are answered with the same failed reroll result for the
        // market, at indexes 3 and 4.
        fromClient(test, new RefreshShopPacket(5L));
        fromClient(test, new RefreshShopPacket(5L));
        QuestActionResultPacket result = new QuestActionResultPacket(5L, "reroll", Fishtastic.id("market"), "insufficient_tokens");
        assertEquals(List.of(result, result), received.subList(3, 5));
    }

    @Test
    void menusAndTutorialActions() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.joinClient("Alex");
        List<Object> received = new ArrayList<>();
        TutorialSyncPacket.registerClientHandler(received::add);
        EncyclopediaTutorialSyncPacket.registerClientHandler(received::add);
        CompanionTutorialSyncPacket.registerClientHandler(received::add);

        fromClient(test, new OpenCompanionMenuPacket(ItemStack.EMPTY));
        // The request leaves the companion menu open for Alex on the server.
        assertEquals("companions", MenuRegistration.openMenu(alex));
        // Replaying sets the companion tutorial back to EQUIP; dismissing all then sends COMPLETE
        // for the main, encyclopedia and companion tutorials, in that order.
        fromClient(test, new TutorialActionPacket(TutorialActionPacket.Action.REPLAY_COMPANIONS));
        fromClient(test, new TutorialActionPacket(TutorialActionPacket.Action.DISMISS_ALL));
        assertEquals(List.of(new CompanionTutorialSyncPacket(CompanionTutorialStep.COMPLETE),
                new CompanionTutorialSyncPacket(CompanionTutorialStep.EQUIP),
                new TutorialSyncPacket(TutorialStep.COMPLETE),
                new EncyclopediaTutorialSyncPacket(EncyclopediaTutorialStep.COMPLETE),
                new CompanionTutorialSyncPacket(CompanionTutorialStep.COMPLETE)), received);

        // This one is sent before any assembly menu is open, and the asserts read only the menu
        // created afterwards.
        fromClient(test, new SetAssemblyShapePacket(FishTankShape.RECTANGLE));
        FishTankAssemblyMenu assembly = new FishTankAssemblyMenu(1, alex.getInventory());
        assembly.setShape(FishTankShape.L_SHAPE);
        // Assigning containerMenu directly makes this menu Alex's open menu, so the next shape
        // packets act on it.
        alex.containerMenu = assembly;
        fromClient(test, new SetAssemblyShapePacket(FishTankShape.RECTANGLE));
        assertEquals(FishTankShape.RECTANGLE, assembly.shape());
        // Switching from L_SHAPE, which was set directly on the menu above, to RECTANGLE works,
        // but the same packet route refuses L_SHAPE.
        fromClient(test, new SetAssemblyShapePacket(FishTankShape.L_SHAPE));
        assertEquals(FishTankShape.RECTANGLE, assembly.shape(), "a shape whose quest is not claimed stays locked");
    }

    @Test
    void observationsOfVisitAndAmbientFishAreCheckedAndRecorded() {
        TestServer test = new TestServer(world, 7L);
        // waterVisit returns a chunk's x and z, and times 16 plus 8.5 gives the middle of that
        // chunk in block coordinates; for example, chunk 3 gives 56.5.
        int[] chunk = test.waterVisit(20);
        ServerPlayer bea = test.join("Bea", false);
        bea.snapTo(chunk[0] * 16 + 8.5, 64.0, chunk[1] * 16 + 8.5, 0.0F, 60.0F);
        // Bea stands in the chunk for 20 ticks, after which the level holds a school; its first
        // school and that school's first member are what Alex reports.
        test.tick(20);
        FishSchoolSavedData.School school = FishSchoolSavedData.get(test.server.overworld()).schoolsForTest().get(0);

        ServerPlayer alex = test.joinClient("Alex");
        // Alex is placed in the same chunk, 2.5 instead of 8.5 into it along z and pitched 30
        // degrees down, and starts using a spyglass before sending the observation.
        alex.snapTo(chunk[0] * 16 + 8.5, 64.0, chunk[1] * 16 + 2.5, 0.0F, 30.0F);
        alex.getInventory().setItem(0, new ItemStack(Items.SPYGLASS));
        alex.startUsingItem(InteractionHand.MAIN_HAND);
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        fromClient(test, ObserveFishPacket.visit(BLUEGILL, school.id(), school.members().get(0).id()));
        assertTrue(data.hasObserved(alex.getUUID(), BLUEGILL));

        // Ambient fish: the roster's fish present now in Alex's chunk, at home in its water.
        ServerPlayer cal = test.joinClient("Cal");
        cal.snapTo(chunk[0] * 16 + 8.5, 64.0, chunk[1] * 16 + 2.5, 0.0F, 30.0F);
        cal.getInventory().setItem(0, new ItemStack(Items.SPYGLASS));
        cal.startUsingItem(InteractionHand.MAIN_HAND);
        long now = test.server.overworld().getGameTime();
        // The roster is computed from the level's ecology seed, the chunk coordinates, the slot
        // and the current game time.
        long seed = EcologySeedSync.seedFor(test.server.overworld());
        AmbientRoster.Lifespan fish = null;
        // Slots are tried from 0 upward until one holds a fish present at this moment; the loop
        // has no bound, so it relies on some slot in the chunk being occupied now.
        for (int slot = 0; fish == null; slot++) {
            AmbientRoster.Lifespan candidate = AmbientRoster.lifespanAt(seed, chunk[0], chunk[1], slot, now, AmbientRoster.DEFAULT);
            if (candidate.presentAt(now)) {
                fish = candidate;
            }
        }
        BlockPos home = new BlockPos(chunk[0] * 16 + 8, 60, chunk[1] * 16 + 8);
        // This report uses the real fish's slot and index but its id plus one.
        fromClient(test, ObserveFishPacket.ambient(BLUEGILL, fish.fishId() + 1, chunk[0], chunk[1], fish.slot(), fish.index(), home));
        assertTrue(!data.hasObserved(cal.getUUID(), BLUEGILL), "a fish id the roster does not give is refused");
        // Twenty ticks pass between the refused report and the accepted one, and the second report
        // carries the roster's own id.
        test.tick(20);
        fromClient(test, ObserveFishPacket.ambient(BLUEGILL, fish.fishId(), chunk[0], chunk[1], fish.slot(), fish.index(), home));
        assertTrue(data.hasObserved(cal.getUUID(), BLUEGILL));
    }
}
