package grill24.fishtastic.client.ambient;

import grill24.fishtastic.Fishtastic;

import java.util.List;
import java.util.Locale;

/** Text reports of the ambient runtime for the dev commands: roster coverage and the runtime's state. */
public final class AmbientDiagnostics {
    private final AmbientFishRuntime runtime;

    public AmbientDiagnostics(AmbientFishRuntime runtime) {
        this.runtime = runtime;
    }

    /** Logs a domain rebuild (only while invariant stats are on). */
    void rebuilding(AmbientFishRuntime.DomainState st, long time, int px, int py, int pz) {
        // Logged at debug level, so it only appears when debug logging is on.
        Fishtastic.LOGGER.debug("[ambient] rebuilding domain {} at tick {} with the player at {},{},{}",
                st.patchKey, time, px, py, pz);
    }

    public String rosterSummary() {
        AmbientFishRuntime.Stats stats = runtime.stats();
        return String.format(Locale.ROOT, "Roster: %d present, %d drawn, %d hidden by density, %d without water, %d pending",
                stats.rosterPresent, stats.rosterDrawn, stats.rosterHiddenDensity, stats.rosterNoDomain,
                stats.rosterPending);
    }

    /** One line per planned fish, at most {@code max}. */
    public List<String> rosterLines(int max) {
        // Lines keep the runtime's snapshot order. Ids print as 16 hex digits, and an unknown
        // species prints "?". A negative max makes limit() throw.
        return runtime.rosterSnapshot().stream().limit(max)
                .map(f -> String.format(Locale.ROOT, "  %016x chunk %d,%d slot %d %s %s phase %.2f home %d,%d",
                        f.id(), f.chunkX(), f.chunkZ(), f.slot(), f.species() == null ? "?" : f.species(),
                        f.status(), f.phase(), f.homeX(), f.homeZ()))
                .toList();
    }

    /**
     * A single summary line: budget, domain count, fish count and the reason the last spawn was
     * skipped.
     */
    public String debugState() {
        AmbientFishRuntime.Stats stats = runtime.stats();
        return "Budget " + runtime.budget() + ", " + runtime.domainCount() + " domains, " + stats.individuals
                + " fish, last spawn: " + runtime.lastSpawnSkip();
    }
}
