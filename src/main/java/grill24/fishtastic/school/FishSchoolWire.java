/*
 * Defines the stream codecs that carry a fish school's setup and its stamped input stream across
 * the network. SETUP is built from a block origin, a list of water columns, a fish spec, a seed, a
 * list of member placements and a shape ordinal. STAMPED wraps each INPUT with its step. Lists
 * carry a varint count, and decoding rejects any count above its limit. Enums travel as ordinals
 * that are range-checked against cached values() arrays. Every rejected value goes through bounded
 * and ends in a DecoderException.
 */
package grill24.fishtastic.school;

import grill24.fishsim.core.FishSpec;
import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.ShelterUse;
import grill24.fishsim.domain.WaterDomain;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Stream codecs for the school subsystem.
 *
 * <p>Decoders fail loudly on anything out of bounds: corrupt input is never repaired.
 */
public final class FishSchoolWire {
	/** Upper bound on columns in a decoded list. */
	public static final int MAX_COLUMNS = 1024;
	/**
	 * This is the maximum number of member placements accepted in a decoded setup.
	 */
	public static final int MAX_MEMBERS = 64;
	public static final int MAX_INPUTS = 4096;

	/**
	 * These values() arrays are cached so decoders can turn an ordinal back into a constant; each
	 * bound is the array length minus one.
	 */
	private static final Locomotion[] LOCOMOTIONS = Locomotion.values();
	private static final ShelterUse[] SHELTER_USES = ShelterUse.values();
	/**
	 * Encoded by enum ordinal, like {@link Locomotion}; an ordinal out of range fails the decode.
	 */
	private static final VisitShape[] SHAPES = VisitShape.values();
	private static final SurfaceJumpPlaybackProfile[] PLAYBACK_PROFILES = SurfaceJumpPlaybackProfile.values();

	/**
	 * Wire layout: x as an int, z as an int, a varint span count, that many floats, then the
	 * truncated flag.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WaterDomain.Column> COLUMN = StreamCodec.of(
		(buf, c) -> {
			buf.writeInt(c.worldX());
			buf.writeInt(c.worldZ());
			buf.writeVarInt(c.spans().length);
			for (final float s : c.spans()) {
				buf.writeFloat(s);
			}
			buf.writeBoolean(c.truncated());
		},
		buf -> {
			final int x = buf.readInt();
			final int z = buf.readInt();
			// The encoder writes any span count, but the decoder accepts at most 12. A column with
			// 13 spans encodes but fails to decode.
			final int n = bounded(buf.readVarInt(), 12, "spans");
			final float[] spans = new float[n];
			for (int i = 0; i < n; i++) {
				spans[i] = buf.readFloat();
			}
			return new WaterDomain.Column(x, z, spans, buf.readBoolean());
		}
	);

	// Enum ordinals are bounds-checked: an out-of-range value must fail the decode loudly
	// instead of throwing a raw IndexOutOfBounds inside the codec.
	public static final StreamCodec<RegistryFriendlyByteBuf, FishSpec> SPEC = StreamCodec.of(
		(buf, s) -> {
			buf.writeFloat(s.length());
			buf.writeVarInt(s.locomotion().ordinal());
			buf.writeBoolean(s.mirrored());
			// The species is read back as a plain varint with no bound applied.
			buf.writeVarInt(s.species());
			buf.writeVarInt(s.shelterUse().ordinal());
		},
		buf -> new FishSpec(
			buf.readFloat(),
			LOCOMOTIONS[bounded(buf.readVarInt(), LOCOMOTIONS.length - 1, "locomotion")],
			buf.readBoolean(),
			buf.readVarInt(),
			SHELTER_USES[bounded(buf.readVarInt(), SHELTER_USES.length - 1, "shelter use")]
		)
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolSim.Placement> PLACEMENT =
		StreamCodec.of(
			(buf, p) -> {
				UUIDUtil.STREAM_CODEC.encode(buf, p.member());
				buf.writeFloat(p.l());
				buf.writeFloat(p.y());
				buf.writeFloat(p.d());
			},
			buf -> new FishSchoolSim.Placement(
				UUIDUtil.STREAM_CODEC.decode(buf),
				buf.readFloat(),
				buf.readFloat(),
				buf.readFloat()
			)
		);

	/**
	 * The decoder passes its reads as constructor arguments, which Java evaluates left to right.
	 * The encoder's field order must therefore match the argument order exactly.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolSim.Setup> SETUP =
		StreamCodec.of(
			(buf, s) -> {
				BlockPos.STREAM_CODEC.encode(buf, s.origin());
				writeList(buf, s.columns(), COLUMN);
				SPEC.encode(buf, s.spec());
				buf.writeLong(s.seed());
				writeList(buf, s.members(), PLACEMENT);
				buf.writeVarInt(s.shape().ordinal());
			},
			buf -> new FishSchoolSim.Setup(
				BlockPos.STREAM_CODEC.decode(buf),
				readList(buf, COLUMN, MAX_COLUMNS),
				SPEC.decode(buf),
				buf.readLong(),
				readList(buf, PLACEMENT, MAX_MEMBERS),
				SHAPES[bounded(buf.readVarInt(), SHAPES.length - 1, "visit shape")]
			)
		);

	// Explicit per-variant opcodes for the input codec.
	private static final int LEAVE = 0, REJOIN = 1, APPROACH = 2, WITHDRAW = 3,
		WATER = 4, WATCHER = 5, SURFACE_JUMP = 6, SURFACE_GOAL = 7;

	/**
	 * Each variant writes a one-byte opcode first, then its fields in the same order the matching
	 * decoder case reads them.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolSim.Input> INPUT =
		StreamCodec.of(
			(buf, input) -> {
				switch (input) {
					case FishSchoolSim.Leave l -> {
						buf.writeByte(LEAVE);
						UUIDUtil.STREAM_CODEC.encode(buf, l.member());
					}
					case FishSchoolSim.Rejoin r -> {
						buf.writeByte(REJOIN);
						UUIDUtil.STREAM_CODEC.encode(buf, r.member());
						buf.writeFloat(r.l());
						buf.writeFloat(r.y());
						buf.writeFloat(r.d());
					}
					case FishSchoolSim.Approach a -> {
						buf.writeByte(APPROACH);
						UUIDUtil.STREAM_CODEC.encode(buf, a.anchor());
						UUIDUtil.STREAM_CODEC.encode(buf, a.member());
						buf.writeFloat(a.l());
						buf.writeFloat(a.y());
						buf.writeFloat(a.d());
						buf.writeFloat(a.speedScale());
						buf.writeFloat(a.holdSeconds());
					}
					case FishSchoolSim.Withdraw w -> {
						buf.writeByte(WITHDRAW);
						UUIDUtil.STREAM_CODEC.encode(buf, w.anchor());
					}
					case FishSchoolSim.Water w -> {
						buf.writeByte(WATER);
						writeList(buf, w.columns(), COLUMN);
					}
					case FishSchoolSim.Watcher w -> {
						buf.writeByte(WATCHER);
						buf.writeBoolean(w.near());
						buf.writeFloat(w.l());
						buf.writeFloat(w.y());
						buf.writeFloat(w.d());
					}
					case FishSchoolSim.SurfaceJump s -> {
						buf.writeByte(SURFACE_JUMP);
						UUIDUtil.STREAM_CODEC.encode(buf, s.member());
						buf.writeVarInt(s.durationTicks());
						buf.writeFloat(s.height());
						// The profile ordinal is written as a byte and read back unsigned, so only
						// ordinals 0 to 255 survive the round trip.
						buf.writeByte(s.playbackProfile().ordinal());
					}
					case FishSchoolSim.SurfaceGoal goal -> {
						buf.writeByte(SURFACE_GOAL);
						UUIDUtil.STREAM_CODEC.encode(buf, goal.goal());
						UUIDUtil.STREAM_CODEC.encode(buf, goal.member());
						buf.writeFloat(goal.l());
						buf.writeFloat(goal.y());
						buf.writeFloat(goal.d());
						buf.writeVarInt(goal.durationTicks());
						buf.writeFloat(goal.height());
						buf.writeByte(goal.playbackProfile().ordinal());
					}
				}
			},
			buf -> switch (buf.readByte()) {
				case LEAVE -> new FishSchoolSim.Leave(UUIDUtil.STREAM_CODEC.decode(buf));
				case REJOIN -> new FishSchoolSim.Rejoin(
					UUIDUtil.STREAM_CODEC.decode(buf), buf.readFloat(), buf.readFloat(), buf.readFloat()
				);
				case APPROACH -> new FishSchoolSim.Approach(
					UUIDUtil.STREAM_CODEC.decode(buf), UUIDUtil.STREAM_CODEC.decode(buf),
					buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()
				);
				case WITHDRAW -> new FishSchoolSim.Withdraw(UUIDUtil.STREAM_CODEC.decode(buf));
				case WATER -> new FishSchoolSim.Water(readList(buf, COLUMN, MAX_COLUMNS));
				case WATCHER -> new FishSchoolSim.Watcher(
					buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat()
				);
				case SURFACE_JUMP -> new FishSchoolSim.SurfaceJump(
					UUIDUtil.STREAM_CODEC.decode(buf),
					bounded(buf.readVarInt(), FishSchoolSim.MAX_SURFACE_JUMP_TICKS, "surface jump duration"),
					buf.readFloat(),
					PLAYBACK_PROFILES[bounded(buf.readUnsignedByte(), PLAYBACK_PROFILES.length - 1, "surface jump playback profile")]
				);
				case SURFACE_GOAL -> new FishSchoolSim.SurfaceGoal(
					UUIDUtil.STREAM_CODEC.decode(buf),
					UUIDUtil.STREAM_CODEC.decode(buf),
					buf.readFloat(),
					buf.readFloat(),
					buf.readFloat(),
					bounded(buf.readVarInt(), FishSchoolSim.MAX_SURFACE_JUMP_TICKS, "surface goal duration"),
					buf.readFloat(),
					PLAYBACK_PROFILES[bounded(buf.readUnsignedByte(), PLAYBACK_PROFILES.length - 1, "surface goal playback profile")]
				);
				default -> throw new DecoderException("Unknown fish school input");
			}
		);

	/**
	 * Each stamped input is a varlong step followed by the opcode-tagged input.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FishSchoolSim.Stamped> STAMPED =
		StreamCodec.of(
			(buf, s) -> {
				buf.writeVarLong(s.step());
				INPUT.encode(buf, s.input());
			},
			buf -> new FishSchoolSim.Stamped(buf.readVarLong(), INPUT.decode(buf))
		);

	private FishSchoolWire() {
	}

	/**
	 * Writes a varint count, then each element with the given codec. No maximum is applied on the
	 * write side, so callers must stay within the limit the reader will use.
	 */
	public static <T> void writeList(
		final RegistryFriendlyByteBuf buf,
		final List<T> list,
		final StreamCodec<RegistryFriendlyByteBuf, T> codec
	) {

		buf.writeVarInt(list.size());
		for (final T t : list) {
			codec.encode(buf, t);
		}
	}

	public static <T> List<T> readList(
		final RegistryFriendlyByteBuf buf,
		final StreamCodec<RegistryFriendlyByteBuf, T> codec,
		final int max
	) {

		// The count is checked before the list is allocated. With MAX_COLUMNS, a count of 1025
		// throws before any memory is reserved or any element is read.
		final int n = bounded(buf.readVarInt(), max, "list");
		final List<T> out = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			out.add(codec.decode(buf));
		}
		return out;
	}

	/**
	 * The accepted range is 0 to max inclusive. readVarInt can return negative values, so those
	 * are rejected too. For example, a value of 3 against a max of 2 throws "Fish school
	 * locomotion out of bounds: 3".
	 */
	private static int bounded(final int value, final int max, final String what) {
		if (value < 0 || value > max) {
			throw new DecoderException("Fish school " + what + " out of bounds: " + value);
		}
		return value;
	}
}
