package grill24.fishtastic.school;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * The client's deterministic replica of one school ({@link FishSchoolSim}).
 * Replays the server's input stream from setup and chases the delayed render target; when a
 * server step checksum does not match, the replica is replayed once from the start, in large
 * batches, until it is within one step of the current render target.
 */
public final class FishSchoolReplica {
	/** Body ticks of delay behind the stream (~150 ms). */
	public static final int DELAY_TICKS = 3;
	/** Step budget per tick while the replica is not caught up. */
	public static final int REPLAY_STEPS_PER_TICK = 4000;
	/** Steps a cold replay takes before, and between, deadline checks. */
	public static final int MIN_REPLAY_STEPS_PER_TICK = 32;
	/** Lag beyond which a caught-up replica falls back to a cold replay pace. */
	public static final int RESYNC_LAG = 40;

	private final UUID school;
	private final int epoch;
	private final FishSchoolSim.Setup setup;
	private final List<FishSchoolSim.Stamped> inputs = new ArrayList<>();
	/** Server step to expected checksum, ordered so passed steps can be dropped from the front. */
	private final TreeMap<Long, Integer> checks = new TreeMap<>();
	private @Nullable FishSchoolSim sim;
	/** First input index not yet applied, against {@link #sim}'s clock. */
	private int next;
	/** Newest server observation, and body ticks since it — the two halves of the target estimate. */
	private long anchorStep;
	private int ticksSinceAnchor;
	private boolean caughtUp;
	private boolean replayNeeded;
	/** Single-shot: only the first checksum mismatch triggers a replay. */
	private boolean replayedForMismatch;
	private int mismatches;
	private int replays;

	public FishSchoolReplica(
		final UUID school,
		final int epoch,
		final FishSchoolSim.Setup setup,
		final List<FishSchoolSim.Stamped> initialInputs,
		final long serverStep
	) {

		this.school = school;
		this.epoch = epoch;
		this.setup = setup;
		inputs.addAll(initialInputs);
		this.anchorStep = serverStep;
		this.sim = FishSchoolSim.create(setup);
	}

	public UUID school() {
		return school;
	}

	public int epoch() {
		return epoch;
	}

	public FishSchoolSim.Setup setup() {
		return setup;
	}

	public @Nullable FishSchoolSim sim() {
		return sim;
	}

	public boolean caughtUp() {
		return caughtUp;
	}

	public int mismatches() {
		return mismatches;
	}

	public int replays() {
		return replays;
	}

	/** The clock target: the newest observation advanced locally, delayed behind the stream. */
	public long targetStep() {
		// Example: anchor 100, 5 ticks since the anchor, so 100 + 5 - 3 = 102; this never goes
		// below 0 early in the stream.
		return Math.max(0, anchorStep + ticksSinceAnchor - DELAY_TICKS);
	}

	public void addInputs(final List<FishSchoolSim.Stamped> more) {
		for (final FishSchoolSim.Stamped s : more) {
			// Inputs stamped at or after the current step are applied in order later by applyDue,
			// so no replay is needed for them.
			if (sim != null && s.step() < sim.steps()) {
				// A late input for the simulated past can only be applied by re-running from the start.
				replayNeeded = true;
			}
			// Kept sorted by step, after any input stamped for the same step, so a replay applies
			// a late input at its own step.
			int at = inputs.size();
			while (at > 0 && inputs.get(at - 1).step() > s.step()) {
				at--;
			}
			inputs.add(at, s);
		}
	}

	/**
	 * Each observation resets the local estimate; its checksum waits in checks until the replica
	 * reaches that step.
	 */
	public void observe(final long serverStep, final int checksum) {
		this.anchorStep = serverStep;
		this.ticksSinceAnchor = 0;
		checks.put(serverStep, checksum);
	}

	/** One body tick: reconcile if needed, then advance toward the target. Returns steps simulated. */
	public int tick() {
		return tick(null);
	}

	/** {@link #tick()} with the step events streaming to {@code events} — caught-up playback only. */
	public int tick(final @Nullable Consumer<FishSchoolSim.Event> events) {
		return tick(events, Long.MAX_VALUE);
	}

	/** {@link #tick(Consumer)} with a deadline ({@link System#nanoTime()}) at which a cold replay stops for this tick; {@link Long#MAX_VALUE} disables. */
	public int tick(
		final @Nullable Consumer<FishSchoolSim.Event> events,
		final long deadline
	) {
		// Advancing the anchor age first makes the target move forward one step per body tick
		// between observations.
		ticksSinceAnchor++;
		if (replayNeeded) {
			// Restart runs before stepping so a replay asked for during the previous tick starts
			// from setup at once.
			restart();
		}
		if (sim == null) {
			return 0;
		}
		final long target = targetStep();
		long lag = target - sim.steps();
		// A caught-up replica that falls more than RESYNC_LAG steps behind goes back to
		// large-batch replay.
		if (caughtUp && lag > RESYNC_LAG) {
			caughtUp = false;
		}
		final int budget = !caughtUp
			// Not caught up: replay in large batches.
			? REPLAY_STEPS_PER_TICK
			// Caught up but behind the target: advance at most two steps per tick instead of jumping.
			: lag > 1
			? 2
			: (int) Math.max(0, lag);
		// Events are only emitted while caught up, so a replay never repeats visible events.
		final Consumer<FishSchoolSim.Event> liveEvents = caughtUp ? events : null;
		int taken = 0;
		while (
			taken < budget
				&& sim.steps() < target
				&& !replayNeeded
				// A cold replay checks the deadline only every MIN_REPLAY_STEPS_PER_TICK steps;
				// caught-up playback never checks it.
				&& (caughtUp || taken < MIN_REPLAY_STEPS_PER_TICK || taken % MIN_REPLAY_STEPS_PER_TICK != 0 || System.nanoTime() - deadline < 0)
		) {
			// Inputs must be applied before the step they are stamped for, so applyDue runs ahead
			// of sim.step.
			applyDue();
			sim.step(liveEvents);
			taken++;
			// Verify runs after the step so the checksum is compared at the step the server
			// reported.
			verify();
		}
		// "Caught up" means within one step of the target, not an empty input queue.
		if (!caughtUp && !replayNeeded && sim.steps() >= target - 1) {
			caughtUp = true;
		}
		return taken;
	}

	private void applyDue() {
		// Stops at the first input stamped for a later step; inputs must be sorted by step for
		// this to hold.
		while (next < inputs.size() && inputs.get(next).step() <= sim.steps()) {
			final FishSchoolSim.Stamped input = inputs.get(next++);
			if (input.step() < sim.steps()) {
				// Out-of-order local bookkeeping; the cheapest correct answer is one replay.
				replayNeeded = true;
				return;
			}
			sim.apply(input.input());
		}
	}

	private void verify() {
		// Checks for steps already passed can no longer be verified; drop them.
		while (!checks.isEmpty() && checks.firstKey() < sim.steps()) {
			checks.pollFirstEntry();
		}
		final Integer expected = checks.remove(sim.steps());
		// Each check is compared at most once, because it is removed here whether it matches or
		// not.
		if (expected != null && expected != sim.checksum()) {
			mismatches++;
			if (!replayedForMismatch) {
				replayedForMismatch = true;
				replayNeeded = true;
			}
		}
	}

	private void restart() {
		// Setup is kept unchanged, so a replay rebuilds the same start state and applies every
		// input from index 0.
		sim = FishSchoolSim.create(setup);
		next = 0;
		caughtUp = false;
		// replayedForMismatch is not reset, so a second mismatch only raises the count and does
		// not replay again.
		replayNeeded = false;
		replays++;
	}
}
