/*
 * Sends the client the current state of the listed schools in one dimension. Each school carries
 * its epoch, server step, checksum, fade ticks and a roster in which each member is a uuid with an
 * int visual state. Nested codecs compose member into school and school into packet. Each list
 * codec rejects a list longer than its cap, which is MAX_MEMBERS per school and MAX_SCHOOLS per
 * packet, when encoding and when decoding. The handler forwards the decoded packet to the client
 * runtime's onState by reflection.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.school.FishSchoolWire;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: the replicated state of the schools in one dimension.
 */
public record FishSchoolStatePacket(
        Identifier dimension,
        List<School> schools) implements CustomPacketPayload {

    public static final Type<FishSchoolStatePacket> TYPE = new Type<>(Fishtastic.id("fish_school_state"));

    /** Member state values. */
    public static final int AVAILABLE = 0;
    public static final int APPROACHING = 1;
    public static final int BITE_READY = 2;
    public static final int RECOVERING = 3;
    public static final int DEPARTING = 4;

    /** Cap on the number of schools carried in one packet. */
    public static final int MAX_SCHOOLS = 32;

    /** One school's replicated state and its member roster. */
    public record School(
            UUID school,
            int epoch,
            long serverStep,
            int checksum,
            int fadeTicks,
            List<Member> members) {

        /**
         * The composite lists codecs in the record's constructor order. Checksum and fade ticks
         * use fixed four-byte ints rather than VarInts, so their size never depends on the value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, School> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, School::school,
                ByteBufCodecs.VAR_INT, School::epoch,
                ByteBufCodecs.VAR_LONG, School::serverStep,
                ByteBufCodecs.INT, School::checksum,
                ByteBufCodecs.INT, School::fadeTicks,
                Member.STREAM_CODEC.apply(ByteBufCodecs.list(FishSchoolWire.MAX_MEMBERS)), School::members,
                School::new);
    }

    /** One member: stable uuid plus its visual state. */
    public record Member(UUID member, int visual) {

        /**
         * visual is sent as any VarInt. Nothing here checks it against the state constants above,
         * so an out-of-range number reaches the client unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Member> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Member::member,
                ByteBufCodecs.VAR_INT, Member::visual,
                Member::new);
    }

    /**
     * The schools list is capped at MAX_SCHOOLS, so a dimension update holding 33 schools fails to
     * encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolStatePacket> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, FishSchoolStatePacket::dimension,
            School.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SCHOOLS)), FishSchoolStatePacket::schools,
            FishSchoolStatePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(FishSchoolStatePacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> FishSchoolClientBridge.invoke("onState", FishSchoolStatePacket.class, packet));
    }
}
