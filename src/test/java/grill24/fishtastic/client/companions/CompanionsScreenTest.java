package grill24.fishtastic.client.companions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.TestClient;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompanionsScreenTest {
    private static final Identifier BLUEGILL = Fishtastic.id("bluegill");

    @TempDir
    Path world;

    @Test
    void theServerOpensTheScreenWhoseControlsBondRenameLeadAndReturnFish() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        test.server.getPlayerList().op(alex.getGameProfile());
        test.run(alex, "fishtastic companions unlock Alex fishtastic:bluegill");
        // The inventory as the server holds it and as the client was sent it.
        alex.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL), 2));
        Minecraft.getInstance().player.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL), 2));
        TestClient.tick(test, 1);

        CompanionsScreen.open(ItemStack.EMPTY, false);
        TestClient.tick(test, 2);
        CompanionsScreen screen = assertInstanceOf(CompanionsScreen.class, Minecraft.getInstance().screen);

        screen.testEquipFirst(BLUEGILL);
        TestClient.tick(test, 2);
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(0).is(BuiltInRegistries.ITEM.getValue(BLUEGILL)));
        screen.testEquipFirst(BLUEGILL);
        TestClient.tick(test, 2);
        screen.testStartRename(1, "Finn");
        screen.testSaveRename();
        TestClient.tick(test, 2);
        screen.testMakeLead(1);
        TestClient.tick(test, 2);
        ItemStack lead = CompanionPartyClientCache.get(alex.getUUID()).get(0);
        assertEquals("Finn", lead.get(DataComponents.CUSTOM_NAME).getString());
        screen.testUnequip(1);
        TestClient.tick(test, 2);
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(1).isEmpty());
        assertEquals(1, alex.getInventory().getItem(0).getCount(), "the returned fish is back in the inventory");

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        assertTrue(graphics.drawnText().stream().anyMatch(text -> text.contains("Finn")), graphics.drawnText().toString());
        screen.onClose();
        TestClient.tick(test, 1);
        assertEquals(null, Minecraft.getInstance().screen);
    }
}
