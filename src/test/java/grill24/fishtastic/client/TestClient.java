package grill24.fishtastic.client;

import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.client.companion.ClientCompanions;
import grill24.fishtastic.forge.FishtasticForgeClient;
import grill24.fishtastic.server.TestServer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;

/**
 * A client that logs out and in as the launcher's does: FishtasticForgeClient's packet handlers are put
 * back (tests may have replaced some), its logout listener resets what an earlier session left, and the
 * server's login listener syncs the player.
 */
public final class TestClient {
    private TestClient() {
    }

    /** Joins from the client, standing at the given spot on both sides. */
    public static ServerPlayer join(TestServer test, String name, double x, double y, double z, float yaw, float pitch) {
        // Handlers go back first, so this join never runs with a handler an earlier test swapped
        // in.
        FishtasticForgeClient.registerClientHandlers();
        ModLoader.load();
        // Logout is posted before the new player exists, so state left by an earlier session is
        // reset before this one starts.
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ServerPlayer player = test.joinClient(name);
        // The server's login listener needs the joined player, so it can only be posted after
        // joinClient returns.
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        ClientPlayerNetworkEvent.LoggingIn.BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        // Both sides are moved, so client and server agree on where the player stands.
        player.snapTo(x, y, z, yaw, pitch);
        Minecraft.getInstance().player.snapTo(x, y, z, yaw, pitch);
        return player;
    }

    /** Ticks the server, then the client as its tick event does. */
    public static void tick(TestServer test, int ticks) {
        // Each tick runs the server before the client. A count of zero or less does nothing.
        for (int i = 0; i < ticks; i++) {
            test.exchange();
            ClientAmbientFish.tick();
            ClientCompanions.tick();
        }
    }
}
