/*
 * Reports to the server that the player observed a fish and passes it to FishObservation. The fish
 * is either a school member (VISIT) or an ambient fish (AMBIENT). On the wire come a kind byte and
 * the species, then only that kind's fields: two uuids for VISIT, or id, chunk coordinates, slot,
 * lifespan index and home position for AMBIENT. Decoding rebuilds the record through the visit and
 * ambient factories, so fields a kind does not send come back as those factories' fixed values.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.server.FishObservation;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client → server: the player observed a fish.
 *
 * <p>{@link Kind#VISIT} identifies a school member; {@link Kind#AMBIENT} identifies an ambient fish by its id,
 * chunk, slot, lifespan index and home position. The server handles the observation in {@link FishObservation}.
 */
public record ObserveFishPacket(
        Kind kind,
        Identifier species,
        // The school holding the observed fish (VISIT only).
        UUID school,
        // The observed fish's member uuid (VISIT only).
        UUID member,
        // The remaining fields are used by AMBIENT only.
        long fishId,
        int chunkX,
        int chunkZ,
        int slot,
        long lifespanIndex,
        BlockPos home)
        implements CustomPacketPayload {

    /**
     * Fills school and member on AMBIENT packets so neither component is null; the encoder never
     * writes them for that kind.
     */
    private static final UUID NONE = new UUID(0L, 0L);

    /**
     * The ordinal is the value sent on the wire, so reordering the constants, or inserting one
     * ahead of existing ones, changes which kind a given byte decodes to.
     */
    public enum Kind {
        VISIT,
        AMBIENT;
    }

    public static final Type<ObserveFishPacket> TYPE = new Type<>(FishtasticPackets.OBSERVE_FISH_ID);

    /**
     * Ambient-only fields get zeros and BlockPos.ZERO. They are not encoded for VISIT, so these
     * are also the values every decoded VISIT packet carries.
     */
    public static ObserveFishPacket visit(Identifier species, UUID school, UUID member) {
        return new ObserveFishPacket(Kind.VISIT, species, school, member, 0L, 0, 0, 0, 0L, BlockPos.ZERO);
    }

    public static ObserveFishPacket ambient(
            Identifier species, long fishId, int chunkX, int chunkZ, int slot, long lifespanIndex, BlockPos home) {
        return new ObserveFishPacket(Kind.AMBIENT, species, NONE, NONE, fishId, chunkX, chunkZ, slot, lifespanIndex,
                home);
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ObserveFishPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeByte(p.kind().ordinal());
                Identifier.STREAM_CODEC.encode(buf, p.species());
                if (p.kind() == Kind.VISIT) {
                    UUIDUtil.STREAM_CODEC.encode(buf, p.school());
                    UUIDUtil.STREAM_CODEC.encode(buf, p.member());
                } else {
                    buf.writeLong(p.fishId());
                    buf.writeInt(p.chunkX());
                    buf.writeInt(p.chunkZ());
                    buf.writeVarInt(p.slot());
                    buf.writeLong(p.lifespanIndex());
                    buf.writeBlockPos(p.home());
                }
            },
            buf -> {
                // The byte is read unsigned (0 to 255), so only the upper bound needs checking.
                // With two kinds, a byte of 2 fails decoding with an exception.
                int kindOrdinal = buf.readUnsignedByte();
                if (kindOrdinal >= Kind.values().length) {
                    throw new IllegalArgumentException("unknown observation kind " + kindOrdinal);
                }
                Kind kind = Kind.values()[kindOrdinal];
                Identifier species = Identifier.STREAM_CODEC.decode(buf);
                if (kind == Kind.VISIT) {
                    return visit(
                            species,
                            UUIDUtil.STREAM_CODEC.decode(buf),
                            UUIDUtil.STREAM_CODEC.decode(buf));
                }
                long fishId = buf.readLong();
                int chunkX = buf.readInt();
                int chunkZ = buf.readInt();
                int slot = buf.readVarInt();
                long lifespanIndex = buf.readLong();
                BlockPos home = buf.readBlockPos();
                return ambient(species, fishId, chunkX, chunkZ, slot, lifespanIndex, home);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(ObserveFishPacket packet, FishtasticPackets.IPacketContext ctx) {
        ctx.enqueueWork(() -> {
            // Nothing is done unless the context's player is a ServerPlayer.
            if (ctx.getPlayer() instanceof ServerPlayer player) {
                FishObservation.handle(player, packet);
            }
        });
    }
}
