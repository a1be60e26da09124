/*
 * Sends the result of a companion action from server to client as a single enum, encoded by
 * ordinal. It converts a bond result to that enum and passes incoming packets on the main thread
 * to a client handler registered at runtime.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.companion.Companions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the client the outcome of a companion action. */
public record CompanionFeedbackPacket(Outcome outcome) implements CustomPacketPayload
{
    /**
     * Both sides decode by ordinal, so the order of these constants is part of the wire format.
     */
    public enum Outcome
    {
        BONDED,
        NOT_A_FISH,
        LOCKED,
        NOT_CARRIED,
        RENAMED,
        NOTHING_TO_RENAME,
        INVENTORY_FULL,
        PARTY_FULL,
        UNEQUIPPED,
        MOVED
    }

    /**
     * The switch has no default, so a new BondResult constant stops compilation until it gets a
     * mapping. RENAMED, NOTHING_TO_RENAME, UNEQUIPPED and MOVED have no bond result and never come
     * from this method.
     */
    public static Outcome of(Companions.BondResult result)
    {
        return switch (result)
        {
            case BONDED -> Outcome.BONDED;
            case NOT_A_FISH -> Outcome.NOT_A_FISH;
            case LOCKED -> Outcome.LOCKED;
            case NOT_CARRIED -> Outcome.NOT_CARRIED;
            case INVENTORY_FULL -> Outcome.INVENTORY_FULL;
            case PARTY_FULL -> Outcome.PARTY_FULL;
        };
    }

    public static final Type<CompanionFeedbackPacket> TYPE = new Type<>(FishtasticPackets.COMPANION_FEEDBACK_ID);
    /**
     * The outcome is written as its ordinal and read back by indexing Outcome.values().
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionFeedbackPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> Outcome.values()[i], Enum::ordinal),
            CompanionFeedbackPacket::outcome,
            CompanionFeedbackPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    @FunctionalInterface
    public interface ClientHandler
    {
        void handle(CompanionFeedbackPacket packet);
    }

    /**
     * Null until a handler is registered; feedback received before then is ignored.
     */
    public static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler)
    {
        clientHandler = handler;
    }

    public static void handleServerToClient(CompanionFeedbackPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        ctx.enqueueWork(() ->
        {
            if (clientHandler != null)
            {
                clientHandler.handle(packet);
            }
        });
    }
}
