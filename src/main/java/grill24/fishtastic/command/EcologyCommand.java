/*
 * Builds a diagnostic report for the chunk at the command source's position, using the world's
 * ecology seed and the configured visit window parameters. It asks VisitWindows for this chunk's
 * phase, current window index, activity hash, rank, and active and suppressed flags. It then
 * counts the active chunks in the suppression square around it and appends the natural fishing
 * pool that NaturalPool resolves at the block position. The whole report goes back to the source
 * alone as one multi-line chat message, and no state is changed.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import grill24.fishtastic.config.FishtasticServerConfig;
import grill24.fishtastic.ecology.EcologyHash;
import grill24.fishtastic.ecology.EcologySeed;
import grill24.fishtastic.ecology.NaturalPool;
import grill24.fishtastic.ecology.VisitWindows;
import grill24.fishtastic.server.EcologySeedSync;
import grill24.fishtastic.server.FishingPoolResolver;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * {@code ecology} reports the visit window state of the chunk you stand in:
 * its phase, this window's outcome (activity hash, active or not, suppressed
 * or not), and the resolved natural pool with weights. Evaluated server side
 * from the world's ecology seed and sent back as text.
 */
public class EcologyCommand {
    /**
     * Caps how many pool entries are listed. Species past the top eight still count toward the
     * species total and the weight sum.
     */
    private static final int TOP_SPECIES = 8;

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("ecology")
                .executes(EcologyCommand::execute);
    }

    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos pos = BlockPos.containing(source.getPosition());
        ChunkPos chunk = ChunkPos.containing(pos);
        long seed = EcologySeedSync.seedFor(level);
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();
        long gameTime = level.getGameTime();
        long phase = VisitWindows.phase(seed, chunk.x(), chunk.z(), params);
        // The window index is computed from the chunk coordinates as well as the game time,
        // because each chunk has its own phase.
        long window = VisitWindows.windowIndex(seed, chunk.x(), chunk.z(), gameTime, params);
        long hash = VisitWindows.activityHash(seed, chunk.x(), chunk.z(), window);
        boolean active = VisitWindows.isActive(seed, chunk.x(), chunk.z(), window, params);
        boolean suppressed = VisitWindows.isSuppressed(seed, chunk.x(), chunk.z(), window, params);

        // Counts every chunk in the square of (2R+1) by (2R+1) chunks centred here, this chunk
        // included, that is active in its own current window. With R=2 that is 25 chunks.
        // Suppression is not applied, so the count can exceed the number of chunks that actually
        // host a visit.
        int activeNearby = 0;
        for (int dx = -params.suppressionRadiusChunks(); dx <= params.suppressionRadiusChunks(); dx++) {
            for (int dz = -params.suppressionRadiusChunks(); dz <= params.suppressionRadiusChunks(); dz++) {
                int cx = chunk.x() + dx;
                int cz = chunk.z() + dz;
                // Each neighbour gets its own window index from the same game time, since
                // neighbouring chunks need not share a window.
                if (VisitWindows.isActive(seed, cx, cz,
                        VisitWindows.windowIndex(seed, cx, cz, gameTime, params), params)) {
                    activeNearby++;
                }
            }
        }

        StringBuilder report = new StringBuilder();
        report.append("Ecology ").append(level.dimension().identifier())
                .append(" seed#").append(EcologySeed.fingerprint(seed))
                .append(" (T=").append(params.periodTicks())
                .append(" L=").append(params.visitTicks())
                .append(" chance=").append(params.visitChance())
                .append(" R=").append(params.suppressionRadiusChunks()).append(')');
        report.append("\nWindow ").append(window)
                .append(" phase=").append(phase)
                .append(" [").append(VisitWindows.windowStart(seed, chunk.x(), chunk.z(), window, params))
                .append(", ").append(VisitWindows.windowEnd(seed, chunk.x(), chunk.z(), window, params))
                .append(") open=").append(VisitWindows.isOpenAt(seed, chunk.x(), chunk.z(), gameTime, window, params));
        // Hashes are printed as 16 hex digits with leading zeros so that values line up; the
        // number in brackets is the same activity hash mapped to a unit double by EcologyHash.
        report.append("\nChunk ").append(chunk.x()).append(',').append(chunk.z())
                .append(" activity=").append(String.format("%016x", hash))
                .append(" (").append(String.format("%.5f", EcologyHash.toUnitDouble(hash))).append(')')
                .append(" active=").append(active)
                .append(" rank=").append(String.format("%016x", VisitWindows.rank(seed, chunk.x(), chunk.z(), window)))
                .append(" suppressed=").append(suppressed)
                .append(" hostsVisit=").append(active && !suppressed)
                .append(" activeInRadiusNow=").append(activeNearby);

        FishingPoolResolver.SpeciesContext pool = NaturalPool.resolveAt(level, pos);
        FishingPoolResolver.EnvironmentContext environment = pool.environment();
        // The sum covers all candidates, not just the listed top entries, so the listed
        // percentages can add up to less than 100.
        int totalWeight = pool.candidates().stream().mapToInt(FishingPoolResolver.WeightedFish::weight).sum();
        report.append("\nNatural pool at ").append(pos.toShortString())
                .append(": ").append(pool.candidates().size()).append(" species, zones=").append(environment.zones())
                .append(" time=").append(environment.timeOfDay())
                .append(" weather=").append(environment.weather())
                .append(" moon=").append(environment.moonPhase())
                .append(" fingerprint=").append(Long.toHexString(pool.fingerprint()));
        for (FishingPoolResolver.WeightedFish entry : FishingPoolResolver.topWeighted(pool, TOP_SPECIES)) {
            // This guards the division when the pool is empty or every weight is zero. Otherwise,
            // weights of 30, 10 and 10 give 60.0%, 20.0% and 20.0%.
            double percent = totalWeight == 0 ? 0.0 : 100.0 * entry.weight() / totalWeight;
            report.append("\n  ")
                    .append(entry.item().unwrapKey()
                            .map(key -> key.identifier().toString())
                            .orElse("?"))
                    .append(" w=").append(entry.weight())
                    .append(String.format(" (%.1f%%)", percent));
        }

        // Passing false keeps the report out of the log and away from other operators.
        source.sendSuccess(() -> Component.literal(report.toString()), false);
        return 1;
    }
}
