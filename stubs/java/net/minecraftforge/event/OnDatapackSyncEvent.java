// Stand-in for Forge's OnDatapackSyncEvent: datapack contents are being sent to one joining player, or to all after a reload.
package net.minecraftforge.event;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.bus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class OnDatapackSyncEvent {
    public static final EventBus<OnDatapackSyncEvent> BUS = EventBus.create(OnDatapackSyncEvent.class);

    private final PlayerList playerList;
    private final @Nullable ServerPlayer player;

    /** {@code player} is the joining player, or null for a reload that syncs every player. */
    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    /** The players receiving the data: the joining one, or every player. */
    public List<ServerPlayer> getPlayers() {
        return player == null ? List.copyOf(playerList.getPlayers()) : List.of(player);
    }
}
