package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.server.FishCatchSavedData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Server to client: the player's quest state, with the companion bonds it has unlocked. */
public record QuestSyncPacket(List<Identifier> unlockedCompanions) implements CustomPacketPayload {
    public static final Type<QuestSyncPacket> TYPE = new Type<>(Fishtastic.id("quest_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestSyncPacket> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), QuestSyncPacket::unlockedCompanions,
            QuestSyncPacket::new);

    @FunctionalInterface
    public interface ClientHandler {
        void handle(QuestSyncPacket packet);
    }

    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(QuestSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }

    public static void sendToPlayer(ServerPlayer player, FishCatchSavedData data) {
        FishtasticTransport.sendToPlayer(player,
                new QuestSyncPacket(data.getOrCreateQuestState(player).unlockedCompanions()));
    }
}
