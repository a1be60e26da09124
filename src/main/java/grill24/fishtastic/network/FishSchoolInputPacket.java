/*
 * Sends a batch of timestamped simulation inputs for one fish school from the server to the
 * client. The codec writes dimension, school uuid, epoch and the input list, and reads them back
 * in that same order, so a field change must be made on both sides. On receipt, the handler queues
 * work that reaches the client runtime's onInputs method by reflection through
 * FishSchoolClientBridge.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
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
 * Server → client: a batch of stamped inputs for a school.
 */
public record FishSchoolInputPacket(
        Identifier dimension,
        UUID school,
        int epoch,
        List<FishSchoolSim.Stamped> inputs) implements CustomPacketPayload {

    public static final Type<FishSchoolInputPacket> TYPE = new Type<>(Fishtastic.id("fish_school_input"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolInputPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                Identifier.STREAM_CODEC.encode(buf, p.dimension());
                UUIDUtil.STREAM_CODEC.encode(buf, p.school());
                buf.writeVarInt(p.epoch());
                FishSchoolWire.writeList(buf, p.inputs(), FishSchoolWire.STAMPED);
            },
            buf -> new FishSchoolInputPacket(
                    Identifier.STREAM_CODEC.decode(buf),
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    FishSchoolWire.readList(buf, FishSchoolWire.STAMPED, FishSchoolWire.MAX_INPUTS)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(FishSchoolInputPacket packet, FishtasticPackets.IPacketContext context) {
        // The name and packet class must match a public static onInputs(FishSchoolInputPacket) on
        // the runtime. A mismatch or a failure inside the call is caught and logged by the bridge,
        // not thrown, and the batch is dropped.
        context.enqueueWork(() -> FishSchoolClientBridge.invoke("onInputs", FishSchoolInputPacket.class, packet));
    }
}
