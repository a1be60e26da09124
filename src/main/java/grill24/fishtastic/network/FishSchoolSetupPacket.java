/*
 * Gives the client what it needs to start a school: species, simulation setup, pending inputs, the
 * server's current step, each member's quality and the school's age. Fields are encoded in
 * declaration order and decoded in the same order. The two lists are read with FishSchoolWire's
 * input and member limits passed in. The handler queues work that calls the client runtime's
 * onSetup through the reflective bridge.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.school.FishSchoolSim;
import grill24.fishtastic.school.FishSchoolWire;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: announce a school with its species, simulation setup, pending inputs, server step, member
 * qualities and age.
 */
public record FishSchoolSetupPacket(
        Identifier dimension,
        UUID school,
        int epoch,
        Identifier species,
        FishSchoolSim.Setup setup,
        List<FishSchoolSim.Stamped> inputs,
        long serverStep,
        List<MemberQuality> qualities,
        int ageTicks) implements CustomPacketPayload {

    /**
     * A member quality travels as the uuid followed by the enum ordinal, so reordering or
     * inserting FishQuality.Quality constants changes how values already sent are read back.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, MemberQuality> MEMBER_QUALITY = StreamCodec.of(
            (buf, q) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, q.member());
                buf.writeVarInt(q.quality().ordinal());
            },
            buf -> {
                UUID member = UUIDUtil.STREAM_CODEC.decode(buf);
                int ordinal = buf.readVarInt();
                // Both bounds are checked because readVarInt returns a negative int when the
                // encoded value has its top bit set.
                FishQuality.Quality[] values = FishQuality.Quality.values();
                // Unknown ordinals fall back to COMMON.
                return new MemberQuality(
                        member, ordinal >= 0 && ordinal < values.length ? values[ordinal] : FishQuality.Quality.COMMON);
            });

    public static final Type<FishSchoolSetupPacket> TYPE = new Type<>(Fishtastic.id("fish_school_setup"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolSetupPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                Identifier.STREAM_CODEC.encode(buf, p.dimension());
                UUIDUtil.STREAM_CODEC.encode(buf, p.school());
                buf.writeVarInt(p.epoch());
                Identifier.STREAM_CODEC.encode(buf, p.species());
                FishSchoolWire.SETUP.encode(buf, p.setup());
                FishSchoolWire.writeList(buf, p.inputs(), FishSchoolWire.STAMPED);
                // The step is sent as a VarLong and the age as a VarInt. Small non-negative values
                // stay a few bytes, while negative ones take the full ten and five bytes.
                buf.writeVarLong(p.serverStep());
                FishSchoolWire.writeList(buf, p.qualities(), MEMBER_QUALITY);
                buf.writeVarInt(p.ageTicks());
            },
            buf -> new FishSchoolSetupPacket(
                    Identifier.STREAM_CODEC.decode(buf),
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    Identifier.STREAM_CODEC.decode(buf),
                    FishSchoolWire.SETUP.decode(buf),
                    FishSchoolWire.readList(buf, FishSchoolWire.STAMPED, FishSchoolWire.MAX_INPUTS),
                    buf.readVarLong(),
                    FishSchoolWire.readList(buf, MEMBER_QUALITY, FishSchoolWire.MAX_MEMBERS),
                    buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(FishSchoolSetupPacket packet, FishtasticPackets.IPacketContext context) {
        // Requires a public static onSetup(FishSchoolSetupPacket) on the client runtime. If the
        // lookup or the call fails, the bridge logs an error and this setup is not applied.
        context.enqueueWork(() -> FishSchoolClientBridge.invoke("onSetup", FishSchoolSetupPacket.class, packet));
    }

    /** A member's quality as sent to the client. */
    public record MemberQuality(UUID member, FishQuality.Quality quality) {}
}
