package grill24.fishtastic.client.companion;

import grill24.fishsim.companion.Ambient;
import grill24.fishsim.companion.Habitat;
import grill24.fishsim.companion.Vec;
import grill24.fishtastic.data.FishMoonPhase;
import grill24.fishtastic.data.FishProfile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the {@link Ambient} and {@link Habitat} inputs from the live level. The warm-source
 * scan walks a bounded cube of blocks around the player, capped and de-duplicated per cell.
 */
public final class CompanionAmbient {

	/** Horizontal radius of the warm-source scan. */
	private static final int WARM_RADIUS = 6;
	/**
	 * Vertical half-height of the warm-source scan, so the cube is 13 by 7 by 13 blocks.
	 */
	private static final int WARM_HEIGHT = 3;
	/** Sources are de-duplicated per this cell size: a pool of lava is many blocks, one point. */
	private static final int WARM_CELL = 4;
	/** At most this many of the nearest warm points are kept. */
	private static final int WARM_POINTS = 4;
	/** Warmth changes slowly; rescan on a cadence or when the player moves a few blocks, not every tick. */
	private static final int WARM_SCAN_TICKS = 20;
	/** Temperature floor for places where it does not snow. */
	private static final float SNOW_BELOW = 0.15F;

	/**
	 * Cached ambient sampling: the warm-source scan walks {@code (2r+1)^2 * (2R+1)} blocks
	 * (1183 reads at r=6,R=3), so it re-runs only every {@link #WARM_SCAN_TICKS}
	 * or when the sampling position has moved more than a few blocks. Non-warmth reads
	 * are cheap and stay fresh every call.
	 */
	public static final class Sampler {
		// Cost counters for the warmth scans.
		public long reads;   // block reads performed by warmth scans
		public long nanos;   // total time spent in warmth scans

		public Ambient sampleForCost(Level level, Vec3 eye) { return sample(level, eye); }

		private List<Vec> warmth = List.of();
		/**
		 * Starts at the minimum so the first call always scans.
		 */
		private long nextScan = Long.MIN_VALUE;
		private BlockPos scannedAt;

		Ambient sample(Level level, Vec3 eye) {
			BlockPos pos = BlockPos.containing(eye);
			long now = level.getGameTime();
			// A null scannedAt forces the first scan; moving more than 3 blocks (Manhattan)
			// rescans early, otherwise the cached list is reused until nextScan.
			if (now >= nextScan || scannedAt == null || scannedAt.distManhattan(pos) > 3) {
				long t0 = System.nanoTime();
				warmth = scanWarmth(level, pos);
				// Counts the full cube every scan, 13 * 13 * 7 = 1183, whether or not any block
				// was warm.
				reads += (2 * WARM_RADIUS + 1) * (2 * WARM_RADIUS + 1) * (2 * WARM_HEIGHT + 1);
				nanos += System.nanoTime() - t0;
				nextScan = now + WARM_SCAN_TICKS;
				scannedAt = pos;
			}
			return at(level, eye, warmth);
		}
	}

	private CompanionAmbient() {
	}

	/** Ambient around {@code eye} with a pre-scanned warmth list — the cheap per-read part. */
	static Ambient at(Level level, Vec3 eye, List<Vec> warmth) {
		BlockPos pos = BlockPos.containing(eye);
		Holder<Biome> biome = level.getBiome(pos);

		Set<String> place = new HashSet<>();
		// Place tokens mix the biome id, its tags prefixed with "#", zone tokens, the dimension
		// and a sky flag, all matched as plain strings.
		biome.unwrapKey().ifPresent(k -> place.add(k.identifier().toString()));
		biome.tags().forEach(tag -> place.add("#" + tag.location()));
		// Sampled half a block below the eye, so a player with the head above the surface still counts as in water.
		boolean wet = level.getFluidState(BlockPos.containing(eye.subtract(0, 0.5, 0))).is(FluidTags.WATER);
		// Nether, cave and high-altitude zones always count; any other zone counts only while the
		// sample point is in water.
		for (FishProfile.Zone z : FishProfile.Zone.resolve(biome, pos.getY(), level.getSeaLevel())) {
			if (z == FishProfile.Zone.NETHER || z == FishProfile.Zone.CAVE
					|| z == FishProfile.Zone.HIGH_ALTITUDE || wet) {
				place.add(zoneToken(z));
			}
		}
		place.add("dim:" + level.dimension().identifier());
		if (!level.canSeeSky(pos)) {
			place.add("sky:blocked");
		}

		float base = biome.value().getBaseTemperature();
		boolean snows = biome.value().coldEnoughToSnow(pos, level.getSeaLevel());
		// Snowing places report cold, everywhere else is held at or above the snow threshold.
		float temperature = snows ? Math.min(base, 0.10000001F) : Math.max(base, SNOW_BELOW);
		Ambient.Weather weather = switch (level.precipitationAt(pos)) {
			case NONE -> Ambient.Weather.CLEAR;
			case SNOW -> Ambient.Weather.SNOW;
			case RAIN -> level.isThundering() ? Ambient.Weather.THUNDER : Ambient.Weather.RAIN;
		};
		// Relies on DayPart and TimeOfDay sharing constant names; a name missing from DayPart
		// makes valueOf throw.
		Ambient.DayPart part = Ambient.DayPart.valueOf(
			FishProfile.TimeOfDay.fromGameTime(level.getOverworldClockTime()).name());
		int moon = FishMoonPhase.at(level, pos).index();
		// Darkness from the local raw brightness, 0 (fully lit) to 1 (pitch dark).
		return new Ambient(place, temperature, weather, part, moon, warmth)
			.withDarkness(1 - level.getMaxLocalRawBrightness(pos) / 15f);
	}

	/**
	 * The nearest warm block of each cell, ascending by distance and capped at
	 * {@link #WARM_POINTS}. Campfires count only when lit.
	 */
	static List<Vec> scanWarmth(Level level, BlockPos pos) {
		Map<Long, BlockPos> nearestByCell = new HashMap<>();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -WARM_RADIUS; dx <= WARM_RADIUS; dx++) {
			for (int dy = -WARM_HEIGHT; dy <= WARM_HEIGHT; dy++) {
				for (int dz = -WARM_RADIUS; dz <= WARM_RADIUS; dz++) {
					p.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
					BlockState s = level.getBlockState(p);
					if (!warm(s)) continue;
					// floorDiv keeps negative coordinates in the right cell: x = -1 falls in cell
					// -1, not 0.
					long cell = BlockPos.asLong(
						Math.floorDiv(p.getX(), WARM_CELL), Math.floorDiv(p.getY(), WARM_CELL), Math.floorDiv(p.getZ(), WARM_CELL));
					BlockPos best = nearestByCell.get(cell);
					// Ties keep the first block found; immutable copies are needed because p is
					// reused across the loop.
					if (best == null || p.distSqr(pos) < best.distSqr(pos)) nearestByCell.put(cell, p.immutable());
				}
			}
		}
		List<BlockPos> blocks = new ArrayList<>(nearestByCell.values());
		blocks.sort((a, b) -> Double.compare(a.distSqr(pos), b.distSqr(pos)));
		List<Vec> out = new ArrayList<>(Math.min(WARM_POINTS, blocks.size()));
		for (int i = 0; i < blocks.size() && i < WARM_POINTS; i++) {
			BlockPos b = blocks.get(i);
			// Block centres, so a point sits half a block inside its block.
			out.add(new Vec(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5));
		}
		return out;
	}

	static boolean warm(BlockState state) {
		// Campfires are checked first so unlit ones are not counted by the fire or lava test.
		if (state.is(BlockTags.CAMPFIRES)) return state.getValue(CampfireBlock.LIT);
		return state.is(BlockTags.FIRE) || state.getFluidState().is(FluidTags.LAVA);
	}

	/**
	 * The habitat a fish profile describes: its home zones and biomes, weather, time and
	 * full-moon weighting, and its climate.
	 */
	static Habitat habitatOf(Optional<FishProfile> profile) {
		if (profile.isEmpty()) return Habitat.NONE;
		FishProfile p = profile.get();
		Set<String> homes = new HashSet<>();
		boolean nether = p.zones().contains(FishProfile.Zone.NETHER);
		// Already covered by the loop below; a duplicate add to the set has no effect.
		if (nether) homes.add(zoneToken(FishProfile.Zone.NETHER));
		for (FishProfile.Zone z : p.zones()) homes.add(zoneToken(z));
		boolean coldHome = p.zones().contains(FishProfile.Zone.HIGH_ALTITUDE);
		for (FishProfile.BiomeWeight w : p.biomeWeights()) {
			// Multipliers of exactly 1 still count as a home.
			if (w.multiplier() < 1f) continue; // avoided biomes are aversion, not a home claim
			w.biome().unwrap().ifLeft(t -> homes.add("#" + t.location()))
				.ifRight(l -> l.forEach(h -> h.unwrapKey().ifPresent(k -> homes.add(k.identifier().toString()))));
			for (Holder<Biome> b : w.biome()) {
				// Nether wins over cold when both are found, as the climate choice below shows.
				if (b.is(BiomeTags.IS_NETHER)) nether = true;
				if (b.value().getBaseTemperature() < SNOW_BELOW
					|| b.unwrapKey().map(k -> Set.of(
						"minecraft:cold_ocean", "minecraft:deep_cold_ocean",
						"minecraft:frozen_ocean", "minecraft:deep_frozen_ocean").contains(k.identifier().toString())
					).orElse(false)) {
					coldHome = true;
				}
			}
		}
		Map<Ambient.Weather, Float> weather = new EnumMap<>(Ambient.Weather.class);
		for (FishProfile.WeatherWeight w : p.weatherWeights()) {
			// Repeated entries for the same weather multiply together; an unlisted weather has no
			// entry at all.
			weather.merge(Ambient.Weather.valueOf(w.weather().name()), w.multiplier(), (a, b) -> a * b);
		}
		Map<Ambient.DayPart, Float> hours = new EnumMap<>(Ambient.DayPart.class);
		for (FishProfile.TimeWeight w : p.timeWeights()) {
			hours.merge(Ambient.DayPart.valueOf(w.time().name()), w.multiplier(), (a, b) -> a * b);
		}
		// Stays 1 when the profile gives no full-moon weight.
		float fullMoon = 1f;
		for (FishProfile.MoonWeight w : p.moonWeights()) {
			if (w.phase() == FishMoonPhase.FULL_MOON) fullMoon *= w.multiplier();
		}
		Habitat.Climate climate = nether ? Habitat.Climate.HOT
			: coldHome ? Habitat.Climate.COLD : Habitat.Climate.TEMPERATE;
		return new Habitat(homes, weather, hours, fullMoon, climate);
	}

	static String zoneToken(FishProfile.Zone z) {
		return "zone:" + z.name().toLowerCase(Locale.ROOT);
	}

	/** One-line ambient + habitat summary. */
	static String describe(Ambient a, Habitat h) {
		return String.format(Locale.ROOT, "ambient %.2f° %s %s moon %d warm %d  habitat %s homes %d%s",
			a.temperature(), a.weather().name().toLowerCase(Locale.ROOT),
			a.dayPart() == null ? "-" : a.dayPart().name().toLowerCase(Locale.ROOT),
			a.moonPhase(), a.warmth().size(), h.climate().name().toLowerCase(Locale.ROOT), h.homes().size(),
			h.atHome(a) ? " (home)" : "");
	}
}
