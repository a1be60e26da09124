/*
 * Carries a companion scene from server to client as a scene type, two player UUIDs each with a
 * slot number, and a start time. The stream codec writes the scene as its enum ordinal and the
 * rest as var-ints, UUIDs and a var-long, then rebuilds the enum from that ordinal when decoding.
 * Received packets are queued through the context and passed to a handler the client registers;
 * until one is registered they are dropped.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.CompanionSceneType;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: two players' companions play a scene together from {@code startTime}. */
public record CompanionScenePacket(
        CompanionSceneType scene,
        UUID first,
        int firstSlot,
        UUID second,
        int secondSlot,
        long startTime) implements CustomPacketPayload {

    public static final Type<CompanionScenePacket> TYPE = new Type<>(Fishtastic.id("companion_scene"));

    /**
     * Field order here is the wire order; the ordinal ties the encoding to CompanionSceneType's
     * declaration order, so both sides must share it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionScenePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.scene().ordinal(),
            UUIDUtil.STREAM_CODEC, CompanionScenePacket::first,
            ByteBufCodecs.VAR_INT, CompanionScenePacket::firstSlot,
            UUIDUtil.STREAM_CODEC, CompanionScenePacket::second,
            ByteBufCodecs.VAR_INT, CompanionScenePacket::secondSlot,
            ByteBufCodecs.VAR_LONG, CompanionScenePacket::startTime,
            (sceneOrdinal, first, firstSlot, second, secondSlot, startTime) -> new CompanionScenePacket(
                    CompanionSceneType.values()[sceneOrdinal], first, firstSlot, second, secondSlot, startTime));

    @FunctionalInterface
    public interface ClientHandler {
        void handle(CompanionScenePacket packet);
    }

    /**
     * Static, so one handler serves every packet; a later registration replaces the earlier one.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(CompanionScenePacket packet, FishtasticPackets.IPacketContext context) {
        // The handler runs from the queued work, not directly on receipt.
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }
}
