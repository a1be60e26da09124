package grill24.fishsim.core;

import grill24.fishsim.domain.Shelter;
import grill24.fishsim.domain.WaterDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Deterministic boids in a {@link WaterDomain}. One {@link #step()} is one game tick of
 * {@link Tunables#dt()} seconds; velocities are in blocks per second, positions in the domain's local
 * frame. The same setup and the same calls give bit-identical state: all randomness comes from the
 * seed, loops run in slot order and transcendental functions go through {@link StrictMath}.
 */
public final class FlockEngine {

    /** Start (arrival) or end (hold over) of a fish's hold at the shelter with this key. */
    public record TriggerEvent(Object key, boolean start) {
    }

    /** Longest body the gate accepts, in blocks. */
    private static final float MAX_LENGTH = 4f;
    /** A watcher within this distance counts as near. */
    private static final float WATCH_NEAR = 5f;
    /** Steps a fish may travel to a shelter before it gives up. */
    private static final int TRAVEL_LIMIT_STEPS = 1200;

    /** Shelter states reported by {@link #shelterState(int)}. */
    private static final int STATE_FREE = 0, STATE_FLEE = 1, STATE_DASH = 2, STATE_HOLD = 3, STATE_LURK = 4;

    /**
     * Errand phases kept in trigPhase; these are separate from the STATE_ values that shelterState
     * reports.
     */
    private static final int NONE = 0, TRAVEL = 1, HOLD = 2;

    /**
     * Static and volatile: one value is shared by every engine and read on each steer, so a write
     * from another thread is seen.
     */
    private static volatile float triggerRateBoost = 1f;

    private final Tunables tunables;
    private @Nullable WaterDomain domain;
    private long seed, tick;
    private float frameYaw, frameCos = 1f, frameSin = 0f;
    private int count;
    private FishSpec[] specs = new FishSpec[0];
    private WaterDomain.BodyBox[] bodies = new WaterDomain.BodyBox[0];
    private float[] pl = new float[0], py = new float[0], pd = new float[0];
    private float[] vl = new float[0], vy = new float[0], vd = new float[0];
    private float[] ol = new float[0], oy = new float[0], od = new float[0];
    private float[] drive = new float[0], trigSpeed = new float[0];
    private int[] state = new int[0], trigPhase = new int[0], trigCount = new int[0];
    private Object[] trigKey = new Object[0];
    private boolean[] seekOn = new boolean[0];
    private float[] sl = new float[0], sy = new float[0], sd = new float[0], sSpeed = new float[0];
    private float[] nvl = new float[0], nvy = new float[0], nvd = new float[0];
    /** Per fish, filled before steering: heading (cos yaw, sin yaw) and speed. */
    private float[] headCos = new float[0], headSin = new float[0], speed = new float[0];
    /**
     * One scratch vector per engine; steer, toward and scale all work on these three floats.
     */
    private final float[] v = new float[3];
    private boolean watcherOn;
    private float wl, wy, wd;
    private final List<TriggerEvent> events = new ArrayList<>();

    /** Body length per fish, in blocks. */
    public float[] lengths = new float[0];
    /** Body yaw per fish in degrees; the heading is (cos yaw, -sin yaw) in (L, D). */
    public float[] yawDeg = new float[0];
    /** Interpolated render-frame positions relative to the origin, filled by {@link #interpolate}. */
    public float[] renderX = new float[0], renderY = new float[0], renderZ = new float[0];

    public FlockEngine(Tunables tunables) {
        this.tunables = tunables;
    }

    /** Multiply the rate at which fish steer toward their shelters, on every engine. */
    public static void setTriggerRateBoost(float boost) {
        // Non-finite input falls back to 1; 20 clamps to 10. Above about 8.3 the 0.12 travel gain
        // in steer is already capped at 1.
        triggerRateBoost = Float.isFinite(boost) ? Math.max(0.1f, Math.min(10f, boost)) : 1f;
    }

    public Tunables tunables() {
        return tunables;
    }

    public float frameYawDeg() {
        return frameYaw;
    }

    public float[] posL() { return pl; }

    public float[] posY() { return py; }

    public float[] posD() { return pd; }

    public float[] velL() { return vl; }

    public float[] velY() { return vy; }

    public float[] velD() { return vd; }

    /** New roster of {@code specs.length} fish in the domain; positions and headings come from the seed. */
    public void rebuild(FishSpec[] specs, long seed, float frameYawDeg, float rotationJitterDeg, WaterDomain domain) {
        rebuild(specs, null, seed, frameYawDeg, rotationJitterDeg, domain);
        // Only a full rebuild restarts the tick; rebuildPreserving keeps it, so the wander noise
        // of carried fish runs on without a jump.
        tick = 0;
    }

    /** Like {@link #rebuild}, but slot i keeps the state of old slot {@code carry[i]}; -1 is a new fish. */
    public void rebuildPreserving(FishSpec[] specs, int[] carry, long seed, float frameYawDeg,
            float rotationJitterDeg, WaterDomain domain) {
        // The snapshot takes the arrays by reference. This works only because allocate then
        // replaces every array instead of clearing it.
        FlockEngine old = new FlockEngine(tunables);
        old.copyArraysFrom(this);
        rebuild(specs, carry, seed, frameYawDeg, rotationJitterDeg, domain);
        for (int i = 0; i < count && i < carry.length; i++) {
            if (carry[i] >= 0 && carry[i] < old.count) copySlot(old, carry[i], i, 0f, 0f, 0f, true);
        }
    }

    private void rebuild(FishSpec[] newSpecs, int @Nullable [] carry, long seed, float frameYawDeg,
            float jitterDeg, WaterDomain domain) {
        this.seed = seed;
        this.domain = domain;
        this.frameYaw = frameYawDeg;
        double rad = StrictMath.toRadians(frameYawDeg);
        frameCos = (float) StrictMath.cos(rad);
        frameSin = (float) StrictMath.sin(rad);
        allocate(newSpecs.length);
        SplittableRandom rng = new SplittableRandom(seed);
        // Draw order is the base yaw, then for each fish its jitter and any spawn tries. Carried
        // fish skip the spawn draws, so which slots are carried changes where later new fish land.
        float baseYaw = (float) (rng.nextDouble() * 360.0 - 180.0);
        for (int i = 0; i < count; i++) {
            setSpec(i, newSpecs[i]);
            yawDeg[i] = wrap(baseYaw + (float) ((rng.nextDouble() * 2.0 - 1.0) * jitterDeg));
            // Anchored fish start fully retracted.
            drive[i] = newSpecs[i].locomotion() == Locomotion.ANCHORED ? 1f : 0f;
            boolean carried = carry != null && i < carry.length && carry[i] >= 0;
            if (!carried) spawn(i, rng);
            double yaw = StrictMath.toRadians(yawDeg[i]);
            // Starts at half cruise along its yaw; rebuildPreserving then overwrites carried fish
            // with their old velocity.
            float half = cruise(i) * 0.5f;
            vl[i] = half * (float) StrictMath.cos(yaw);
            vd[i] = -half * (float) StrictMath.sin(yaw);
        }
    }

    private void allocate(int n) {
        count = n;
        specs = new FishSpec[n];
        bodies = new WaterDomain.BodyBox[n];
        pl = new float[n]; py = new float[n]; pd = new float[n];
        vl = new float[n]; vy = new float[n]; vd = new float[n];
        ol = new float[n]; oy = new float[n]; od = new float[n];
        nvl = new float[n]; nvy = new float[n]; nvd = new float[n];
        headCos = new float[n]; headSin = new float[n]; speed = new float[n];
        drive = new float[n];
        state = new int[n];
        trigKey = new Object[n];
        trigPhase = new int[n]; trigCount = new int[n];
        trigSpeed = new float[n];
        seekOn = new boolean[n];
        sl = new float[n]; sy = new float[n]; sd = new float[n]; sSpeed = new float[n];
        lengths = new float[n];
        yawDeg = new float[n];
        renderX = new float[n]; renderY = new float[n]; renderZ = new float[n];
    }

    /** Take over another engine's arrays (used as a snapshot before a rebuild). */
    private void copyArraysFrom(FlockEngine o) {
        count = o.count;
        specs = o.specs; bodies = o.bodies;
        pl = o.pl; py = o.py; pd = o.pd; vl = o.vl; vy = o.vy; vd = o.vd; ol = o.ol; oy = o.oy; od = o.od;
        drive = o.drive; state = o.state; trigKey = o.trigKey; trigPhase = o.trigPhase; trigCount = o.trigCount;
        trigSpeed = o.trigSpeed; seekOn = o.seekOn; sl = o.sl; sy = o.sy; sd = o.sd; sSpeed = o.sSpeed;
        lengths = o.lengths; yawDeg = o.yawDeg;
    }

    /** Copy one fish's motion state, shifted by (dl, dy, dd); errands only when asked. */
    private void copySlot(FlockEngine src, int from, int to, float dl, float dy, float dd, boolean errands) {
        // The previous position is shifted too, so interpolation does not streak across a change
        // of origin.
        pl[to] = src.pl[from] + dl; py[to] = src.py[from] + dy; pd[to] = src.pd[from] + dd;
        ol[to] = src.ol[from] + dl; oy[to] = src.oy[from] + dy; od[to] = src.od[from] + dd;
        vl[to] = src.vl[from]; vy[to] = src.vy[from]; vd[to] = src.vd[from];
        yawDeg[to] = src.yawDeg[from];
        drive[to] = src.drive[from];
        state[to] = src.state[from];
        // adopt passes false: a shelter key belongs to the other engine's domain.
        if (!errands) return;
        trigKey[to] = src.trigKey[from]; trigPhase[to] = src.trigPhase[from];
        trigCount[to] = src.trigCount[from]; trigSpeed[to] = src.trigSpeed[from];
        seekOn[to] = src.seekOn[from]; sl[to] = src.sl[from]; sy[to] = src.sy[from]; sd[to] = src.sd[from];
        sSpeed[to] = src.sSpeed[from];
    }

    private void setSpec(int i, FishSpec spec) {
        specs[i] = spec;
        lengths[i] = spec.length();
        bodies[i] = WaterDomain.BodyBox.of(spec.locomotion(), spec.length());
    }

    /** A seeded spot where the body fits: random cells first, then the first cell in grid order. */
    private void spawn(int i, SplittableRandom rng) {
        WaterDomain dom = domain;
        if (dom == null) return;
        int cells = dom.cellCount();
        // Up to 24 seeded random cells, then a scan in grid order. If no cell fits, the fish keeps
        // the zeroed position from allocate.
        for (int t = 0; t < 24; t++) {
            if (trySpawn(i, dom, rng.nextInt(cells))) return;
        }
        for (int c = 0; c < cells; c++) {
            if (trySpawn(i, dom, c)) return;
        }
    }

    private boolean trySpawn(int i, WaterDomain dom, int cell) {
        float[] top = dom.cellTop(cell);
        if (top == null) return false;
        float y = grounded(i) ? dom.bedAt(top[0], top[1])
                : (top[2] + bodies[i].below() + top[3] - bodies[i].above()) * 0.5f;
        if (!dom.bodyFits(top[0], y, top[1], bodies[i])) return false;
        placeFish(i, top[0], y, top[1]);
        return true;
    }

    /** Put fish i at a point, with no interpolation from its old place. */
    public void placeFish(int i, float l, float y, float d) {
        if (i < 0 || i >= count) return;
        // The old position equals the new one, so the next frame draws no slide.
        pl[i] = ol[i] = l;
        py[i] = oy[i] = y;
        pd[i] = od[i] = d;
    }

    /** Teleport fish i with a velocity (blocks per second) and body yaw. */
    public void relocate(int i, float l, float y, float d, float vl, float vy, float vd, float yawDeg) {
        if (i < 0 || i >= count) return;
        placeFish(i, l, y, d);
        this.vl[i] = vl;
        this.vy[i] = vy;
        this.vd[i] = vd;
        this.yawDeg[i] = wrap(yawDeg);
    }

    /** Fill slot {@code slot} from fish {@code fromIndex} of another engine, shifted by the origin delta. */
    public void adopt(int slot, FishSpec spec, FlockEngine from, int fromIndex, float dl, float dy, float dd) {
        if (slot < 0 || slot >= count || fromIndex < 0 || fromIndex >= from.count) return;
        copySlot(from, fromIndex, slot, dl, dy, dd, false);
        setSpec(slot, spec);
        trigKey[slot] = null;
        trigPhase[slot] = NONE;
        seekOn[slot] = false;
    }

    /** The observer, in local coordinates; disabled counts as far away. */
    public void setWatcher(boolean enabled, float l, float y, float d) {
        watcherOn = enabled;
        wl = l;
        wy = y;
        wd = d;
    }

    /** Whether a fish of this kind can live in the current domain at all. */
    public boolean passesGate(Locomotion locomotion, float length) {
        WaterDomain dom = domain;
        // NaN, zero and over-long bodies are refused; a swimmer needs the deepest water to hold
        // its whole box height.
        if (dom == null || !Float.isFinite(length) || length <= 0f || length > MAX_LENGTH) return false;
        if (locomotion.grounded()) return dom.hasBed();
        WaterDomain.BodyBox body = WaterDomain.BodyBox.of(locomotion, length);
        return dom.maxDepth() >= body.above() + body.below();
    }

    /** Whether fish i, as {@code spec}, fits where it is in the current domain. */
    public boolean residentFits(int i, FishSpec spec) {
        WaterDomain dom = domain;
        if (dom == null || i < 0 || i >= count) return false;
        WaterDomain.BodyBox body = WaterDomain.BodyBox.of(spec.locomotion(), spec.length());
        if (spec.locomotion().grounded()) {
            float bed = dom.bedAt(pl[i], pd[i]);
            return Float.isFinite(bed) && dom.bodyFits(pl[i], bed, pd[i], body);
        }
        return dom.bodyFits(pl[i], py[i], pd[i], body);
    }

    /** Send fish {@code fish} to shelter {@code triggerIndex} of the domain; false when refused. */
    public boolean sendToTrigger(int triggerIndex, int fish, float speedScale) {
        WaterDomain dom = domain;
        if (dom == null || fish < 0 || fish >= count || triggerIndex < 0
                || triggerIndex >= dom.shelters().size()) return false;
        if (grounded(fish) || !Float.isFinite(speedScale) || speedScale <= 0f) return false;
        Object key = dom.shelters().get(triggerIndex).key();
        // One fish per shelter key. Sending the fish that already holds it is allowed and restarts
        // its errand.
        for (int j = 0; j < count; j++) {
            if (j != fish && key.equals(trigKey[j])) return false;
        }
        trigKey[fish] = key;
        trigPhase[fish] = TRAVEL;
        trigCount[fish] = 0;
        // Capped at 8 times cruise; anything above 1.5 reports as a dash.
        trigSpeed[fish] = Math.min(speedScale, 8f);
        return true;
    }

    /** The fish bound to shelter {@code triggerIndex}, or -1 when none or its hold is over. */
    public int triggerFish(int triggerIndex) {
        WaterDomain dom = domain;
        if (dom == null || triggerIndex < 0 || triggerIndex >= dom.shelters().size()) return -1;
        Object key = dom.shelters().get(triggerIndex).key();
        for (int i = 0; i < count; i++) {
            if (trigPhase[i] != NONE && key.equals(trigKey[i])) return i;
        }
        return -1;
    }

    /**
     * Seeks persist until cleared; a shelter errand takes precedence over a seek in steer.
     */
    public void clearSeeks() {
        for (int i = 0; i < count; i++) seekOn[i] = false;
    }

    /** Steer fish i toward a point at {@code speed} blocks per second. */
    public void seek(int i, float l, float y, float d, float speed) {
        if (i < 0 || i >= count) return;
        seekOn[i] = true;
        sl[i] = l;
        sy[i] = y;
        sd[i] = d;
        sSpeed[i] = speed;
    }

    /** Retraction of an anchored fish: 1 hidden, 0 fully out; 0 for other fish. */
    public float shapeDrive(int i) {
        return i < 0 || i >= count ? 0f : drive[i];
    }

    /** 0 free, 1 fleeing, 2 dashing to a shelter, 3 holding at one, 4 lurking. */
    public int shelterState(int i) {
        return i < 0 || i >= count ? STATE_FREE : state[i];
    }

    /** Hand over and forget the pending trigger events, in the order they happened. */
    public void drainTriggerEvents(Consumer<? super TriggerEvent> sink) {
        if (events.isEmpty()) return;
        // Copied and cleared before any sink call, so the events count as drained even if a sink
        // throws.
        List<TriggerEvent> out = List.copyOf(events);
        events.clear();
        for (TriggerEvent e : out) sink.accept(e);
    }

    /** Advance one tick: steer every fish from the old state, then move them in slot order. */
    public void step() {
        // The previous positions are refreshed even with no domain, so interpolation then shows
        // the fish standing still.
        tick++;
        for (int i = 0; i < count; i++) {
            ol[i] = pl[i];
            oy[i] = py[i];
            od[i] = pd[i];
        }
        WaterDomain dom = domain;
        if (dom == null || count == 0) return;
        // Steering only reads velocities and yaws, so each fish's heading and speed are worked out once.
        for (int i = 0; i < count; i++) {
            double yaw = StrictMath.toRadians(yawDeg[i]);
            headCos[i] = (float) StrictMath.cos(yaw);
            headSin[i] = (float) StrictMath.sin(yaw);
            speed[i] = dist(vl[i], vy[i], vd[i]);
        }
        // Every fish steers from the old velocities before any is committed, so slot order does
        // not bias the flock.
        for (int i = 0; i < count; i++) steer(i, dom);
        for (int i = 0; i < count; i++) {
            vl[i] = nvl[i];
            vy[i] = nvy[i];
            vd[i] = nvd[i];
            Locomotion loco = specs[i].locomotion();
            // Anchored fish never move or turn, and their errands do not advance.
            if (loco == Locomotion.ANCHORED) continue;
            if (loco == Locomotion.BENTHIC) crawl(i, dom);
            else swim(i, dom);
            turn(i, dom);
            advanceTrigger(i, dom);
        }
    }

    /** Write fish i's new velocity into the scratch arrays. */
    private void steer(int i, WaterDomain dom) {
        FishSpec spec = specs[i];
        Locomotion loco = spec.locomotion();
        nvl[i] = nvy[i] = nvd[i] = 0f;
        // Reset every tick; only the branches below report anything other than free.
        state[i] = STATE_FREE;
        if (loco == Locomotion.ANCHORED) {
            boolean near = watcherOn && dist(wl - pl[i], wy - py[i], wd - pd[i]) <= WATCH_NEAR;
            // Rises 0.15 per tick near the watcher and falls 0.05 away: full retraction takes 7
            // ticks and full emergence 20.
            drive[i] = near ? Math.min(1f, drive[i] + 0.15f) : Math.max(0f, drive[i] - 0.05f);
            return;
        }
        float cruise = cruise(i), target = cruise;
        float[] v = this.v;
        v[0] = vl[i];
        v[1] = vy[i];
        v[2] = vd[i];
        boolean flat = loco == Locomotion.BENTHIC;

        // Neighbours: separation from every fish, the flock sums from the unanchored ones.
        float sepL = 0f, sepY = 0f, sepD = 0f, cL = 0f, cY = 0f, cD = 0f, aL = 0f, aY = 0f, aD = 0f;
        float hL = 0f, hD = 0f, speeds = 0f;
        int near = 0;
        for (int j = 0; j < count; j++) {
            float dl = pl[j] - pl[i], dy = py[j] - py[i], dd = pd[j] - pd[i];
            float r = dist(dl, dy, dd);
            // Anchored fish still repel; they are left out only of the flock sums below.
            if (j == i || r > tunables.neighborRange()) continue;
            // For example, lengths 1 and 0.5 with a separation distance of 2 give a radius of 1.5
            // blocks.
            float sepR = (lengths[i] + lengths[j]) * 0.5f * tunables.separationDistance();
            if (r < sepR) {
                float w = (sepR - r) / sepR;
                if (r > 1.0e-5f) {
                    sepL -= dl / r * w;
                    sepY -= dy / r * w;
                    sepD -= dd / r * w;
                } else {
                    // Fish on the same point split along L in opposite directions by slot order,
                    // so the result stays deterministic.
                    sepL += i < j ? -w : w;
                }
            }
            if (specs[j].locomotion() == Locomotion.ANCHORED) continue;
            near++;
            cL += dl; cY += dy; cD += dd;
            aL += vl[j]; aY += vy[j]; aD += vd[j];
            hL += headCos[j];
            // Subtracted because the D part of a heading is -sin yaw.
            hD -= headSin[j];
            speeds += speed[j];
        }
        // Scaled by cruise, so slow fish push each other gently.
        float push = cruise * tunables.separationWeight() * 0.5f;
        v[0] += sepL * push;
        v[1] += sepY * push;
        v[2] += sepD * push;

        Shelter shelter = boundShelter(i, dom);
        if (shelter != null) {
            // Only the first mouth is used.
            Shelter.Mouth m = shelter.mouths().get(0);
            float dl = noseL(i, shelter) - pl[i], dy = m.centerY() - py[i], dd = noseD(i, shelter) - pd[i];
            float r = dist(dl, dy, dd);
            boolean hold = trigPhase[i] == HOLD;
            // Holding: at most twice the remaining distance, so the fish settles. Travelling: one
            // block out it is capped at 2.2.
            target = hold ? Math.min(cruise, r * 2f) : Math.min(cruise * trigSpeed[i], r * 2f + 0.2f);
            toward(dl, dy, dd, target, hold ? 0.3f : Math.min(1f, 0.12f * triggerRateBoost));
            state[i] = hold ? STATE_HOLD : trigSpeed[i] > 1.5f ? STATE_DASH : STATE_FREE;
        } else if (seekOn[i]) {
            float dl = sl[i] - pl[i], dy = flat ? 0f : sy[i] - py[i], dd = sd[i] - pd[i];
            // 1.5 blocks per second per block of distance, so the fish slows as it arrives.
            target = Math.min(sSpeed[i], dist(dl, dy, dd) * 1.5f);
            toward(dl, dy, dd, target, 0.2f);
        } else {
            if (near > 0) {
                float inv = 1f / near, align = tunables.alignmentWeight();
                v[0] += (aL * inv - v[0]) * align;
                v[1] += (aY * inv - v[1]) * align;
                v[2] += (aD * inv - v[2]) * align;
                float h = dist(hL, 0f, hD), hs = dist(v[0], 0f, v[2]);
                if (h > 1.0e-4f) {
                    // Turns the horizontal velocity toward the neighbours' mean heading while
                    // keeping its own horizontal speed; skipped when the headings cancel out.
                    v[0] += (hL / h * hs - v[0]) * tunables.alignHeadingWeight();
                    v[2] += (hD / h * hs - v[2]) * tunables.alignHeadingWeight();
                }
                float sp = dist(v[0], v[1], v[2]);
                if (sp > 1.0e-4f) scale(1f + (speeds * inv - sp) / sp * tunables.speedMatchWeight());
                v[0] += cL * inv * tunables.cohesionSpeed();
                v[1] += cY * inv * tunables.cohesionSpeed();
                v[2] += cD * inv * tunables.cohesionSpeed();
            }
            float dl = wl - pl[i], dy = wy - py[i], dd = wd - pd[i], r = dist(dl, dy, dd);
            if (watcherOn && r > 1.0e-4f) {
                ShelterUse use = spec.shelterUse();
                // Skittish fish flee within 4 blocks at triple cruise; lurkers within 5 nearly
                // stop; visitors between 2 and 8 drift closer.
                if (use == ShelterUse.SKITTISH && r < WATCH_NEAR - 1f) {
                    target = cruise * 3f;
                    toward(-dl, -dy, -dd, target, 0.3f);
                    state[i] = STATE_FLEE;
                } else if (use == ShelterUse.LURKER && r < WATCH_NEAR) {
                    target = cruise * 0.1f;
                    state[i] = STATE_LURK;
                } else if (use == ShelterUse.VISITOR && r < 8f && r > 2f) {
                    toward(dl, dy, dd, cruise, 0.05f);
                }
            }
            // Wander: a slowly varying turn rate and a little vertical drift, from the seed.
            long k = tick / 20;
            // The noise is sampled per 20-tick bucket and blended across it, so the turn rate
            // changes smoothly.
            float f = (tick % 20) / 20f;
            float turn = (lerp(noise(i, k, 1), noise(i, k + 1, 1), f) - 0.5f) * 2f * tunables.wanderRate()
                    * (loco == Locomotion.DRIFT ? 0.5f : 1f);
            // turn times dt is the yaw change this tick; drifters wander at half rate.
            double a = turn * tunables.dt();
            float c = (float) StrictMath.cos(a), s = (float) StrictMath.sin(a);
            float x = v[0] * c + v[2] * s;
            v[2] = v[2] * c - v[0] * s;
            v[0] = x;
            v[1] += (lerp(noise(i, k, 2), noise(i, k + 1, 2), f) - 0.5f) * 0.1f * cruise;
            // A crawler pauses during about 35% of 60-tick buckets.
            if (flat && noise(i, tick / 60, 3) < 0.35f) target = 0f;
        }
        // Vertical damping per tick; crawlers keep no vertical speed.
        v[1] *= flat ? 0f : loco == Locomotion.GLIDE ? 0.85f : 0.96f;

        // Cruise: relax the speed toward the target.
        float sp = dist(v[0], v[1], v[2]);
        if (sp > 1.0e-4f) {
            // Closes 8% of the gap each tick; speed 1 toward target 0.5 becomes 0.96.
            scale(1f + (target - sp) / sp * 0.08f);
        } else if (target > 0f) {
            // Scaling a zero velocity does nothing, so a stopped fish is kicked off at 10% of the
            // target along its yaw.
            double yaw = StrictMath.toRadians(yawDeg[i]);
            v[0] = target * 0.1f * (float) StrictMath.cos(yaw);
            v[2] = -target * 0.1f * (float) StrictMath.sin(yaw);
        }

        // Walls: a component heading into a wall soon is damped and pushed back.
        if (!flat) {
            // Looks ahead at least 0.5 block or half a body, plus 0.3 s of travel at the speed
            // before the wall pushes.
            float probe = Math.max(0.5f, lengths[i] * 0.5f) + sp * 0.3f;
            WaterDomain.BodyBox body = bodies[i];
            float signL = Math.signum(v[0]), signY = Math.signum(v[1]), signD = Math.signum(v[2]);
            // Each axis is probed on its own; the vertical probe is a fixed 0.3 block.
            if (signL != 0f && !dom.bodyFits(pl[i] + signL * probe, py[i], pd[i], body)) v[0] = v[0] * 0.8f - signL * cruise * 0.15f;
            if (signD != 0f && !dom.bodyFits(pl[i], py[i], pd[i] + signD * probe, body)) v[2] = v[2] * 0.8f - signD * cruise * 0.15f;
            if (signY != 0f && !dom.bodyFits(pl[i], py[i] + signY * 0.3f, pd[i], body)) v[1] = v[1] * 0.5f - signY * cruise * 0.05f;
        }

        // The cap follows the larger of target and cruise, so a triple-cruise flee is not clipped
        // back to cruise.
        float max = Math.max(target, cruise) * tunables.maxSpeedScale();
        sp = dist(v[0], v[1], v[2]);
        if (sp > max && sp > 0f) scale(max / sp);
        nvl[i] = v[0];
        nvy[i] = v[1];
        nvd[i] = v[2];
    }

    /** Pull the scratch velocity toward (dl, dy, dd) at {@code speed}, by {@code gain}. */
    private void toward(float dl, float dy, float dd, float speed, float gain) {
        float r = dist(dl, dy, dd);
        // A zero-length direction leaves the velocity as it is.
        if (r <= 1.0e-5f) return;
        v[0] += (dl / r * speed - v[0]) * gain;
        v[1] += (dy / r * speed - v[1]) * gain;
        v[2] += (dd / r * speed - v[2]) * gain;
    }

    private void scale(float k) {
        v[0] *= k;
        v[1] *= k;
        v[2] *= k;
    }

    /** Move a swimmer, sliding along walls; a fish outside the water swims back to the nearest fit. */
    private void swim(int i, WaterDomain dom) {
        float dt = tunables.dt();
        WaterDomain.BodyBox body = bodies[i];
        float l = pl[i], y = py[i], d = pd[i];
        // A swimmer that does not fit is rescued instead of moved this tick.
        if (!dom.bodyFits(l, y, d, body)) {
            rescue(i, dom);
            return;
        }
        float nl = l + vl[i] * dt, ny = y + vy[i] * dt, nd = d + vd[i] * dt;
        if (dom.bodyFits(nl, ny, nd, body)) {
            pl[i] = nl;
            py[i] = ny;
            pd[i] = nd;
            return;
        }
        // The whole move failed, so axes are tried in the order Y, L, D, each against the values
        // already accepted; a blocked component reverses at 30%.
        if (dom.bodyFits(l, ny, d, body)) y = ny;
        else vy[i] *= -0.3f;
        if (dom.bodyFits(nl, y, d, body)) l = nl;
        else vl[i] *= -0.3f;
        if (dom.bodyFits(l, y, nd, body)) d = nd;
        else vd[i] *= -0.3f;
        pl[i] = l;
        py[i] = y;
        pd[i] = d;
    }

    /** Move a crawler over the floor; steps of more than a block are walls. */
    private void crawl(int i, WaterDomain dom) {
        float dt = tunables.dt();
        vy[i] = 0f;
        float l = pl[i], d = pd[i];
        float here = dom.floor().heightAt(l, d);
        // No floor here: the crawler stops in place.
        if (!Float.isFinite(here)) {
            vl[i] = vd[i] = 0f;
            return;
        }
        float nl = l + vl[i] * dt, nd = d + vd[i] * dt;
        if (floorOk(i, dom, nl, nd, here)) {
            l = nl;
            d = nd;
        } else {
            if (floorOk(i, dom, nl, d, here)) l = nl;
            else vl[i] *= -0.3f;
            if (floorOk(i, dom, l, nd, here)) d = nd;
            else vd[i] *= -0.3f;
        }
        float floor = dom.floor().heightAt(l, d);
        // If the body does not fit at the new floor, the position stays as it was.
        if (dom.bodyFits(l, floor, d, bodies[i])) {
            pl[i] = l;
            py[i] = floor;
            pd[i] = d;
        }
    }

    private boolean floorOk(int i, WaterDomain dom, float l, float d, float from) {
        float f = dom.floor().heightAt(l, d);
        // Allows a 0.05 slack over one block of step.
        return Float.isFinite(f) && Math.abs(f - from) <= 1.05f && dom.bodyFits(l, f, d, bodies[i]);
    }

    /** Swim straight for the nearest cell centre (grid order breaks ties) where the body fits. */
    private void rescue(int i, WaterDomain dom) {
        float best = Float.MAX_VALUE, bl = 0f, by = 0f, bd = 0f;
        WaterDomain.BodyBox body = bodies[i];
        for (int c = 0; c < dom.cellCount(); c++) {
            float[] top = dom.cellTop(c);
            if (top == null) continue;
            // The height is clamped to the span the body can take in that cell, keeping it as
            // close as possible to the current height.
            float y = Math.max(top[2] + body.below(), Math.min(top[3] - body.above(), py[i]));
            float r = dist(top[0] - pl[i], y - py[i], top[1] - pd[i]);
            if (r < best && dom.bodyFits(top[0], y, top[1], body)) {
                best = r;
                bl = top[0];
                by = y;
                bd = top[1];
            }
        }
        // At least 1 block per second. k caps the step at the target, so there is no overshoot;
        // with no fitting cell k is 0, and the fish stays with zero velocity.
        float step = Math.max(cruise(i), 0.5f) * 2f * tunables.dt();
        float k = best == Float.MAX_VALUE ? 0f : Math.min(1f, step / best);
        // The velocity is set to the rescue motion, so the next steer starts from it.
        vl[i] = (bl - pl[i]) * k / tunables.dt();
        vy[i] = (by - py[i]) * k / tunables.dt();
        vd[i] = (bd - pd[i]) * k / tunables.dt();
        pl[i] += (bl - pl[i]) * k;
        py[i] += (by - py[i]) * k;
        pd[i] += (bd - pd[i]) * k;
    }

    /** Turn the body toward the travel direction, or toward the shelter heading while holding. */
    private void turn(int i, WaterDomain dom) {
        float want;
        Shelter shelter = trigPhase[i] == HOLD ? boundShelter(i, dom) : null;
        if (shelter != null) {
            // atan2(-D, L) inverts the heading convention (cos yaw, -sin yaw).
            want = (float) StrictMath.toDegrees(StrictMath.atan2(-shelter.headingD(), shelter.headingL()));
        } else if (dist(vl[i], 0f, vd[i]) > 0.02f) {
            want = (float) StrictMath.toDegrees(StrictMath.atan2(-vd[i], vl[i]));
        } else {
            return;
        }
        // Most degrees turned per tick.
        float rate = switch (specs[i].locomotion()) {
            case GLIDE -> 8f;
            case DRIFT -> 6f;
            case BENTHIC -> 12f;
            default -> 18f;
        };
        // Wrapped so the turn goes the short way: from 170 to -170 the delta is 20, not -340.
        float delta = wrap(want - yawDeg[i]);
        yawDeg[i] = wrap(yawDeg[i] + Math.max(-rate, Math.min(rate, delta)));
    }

    /** Arrival, hold countdown and release of fish i's shelter errand. */
    private void advanceTrigger(int i, WaterDomain dom) {
        Shelter shelter = boundShelter(i, dom);
        if (shelter == null) return;
        if (trigPhase[i] == TRAVEL) {
            Shelter.Mouth m = shelter.mouths().get(0);
            // Arrived when within 0.3 of the nose point, or within half a body plus 0.35 of the
            // mouth centre.
            boolean there = dist(noseL(i, shelter) - pl[i], m.centerY() - py[i], noseD(i, shelter) - pd[i]) <= 0.3f
                    || dist(m.centerL() - pl[i], m.centerY() - py[i], m.centerD() - pd[i]) <= lengths[i] * 0.5f + 0.35f;
            if (there) {
                trigPhase[i] = HOLD;
                // 20 counts per second, at least 1; 2.5 s gives 50.
                trigCount[i] = Math.max(1, Math.round(shelter.holdSeconds() * 20f));
                events.add(new TriggerEvent(trigKey[i], true));
            } else if (++trigCount[i] > TRAVEL_LIMIT_STEPS) {
                release(i);
            }
        } else if (--trigCount[i] <= 0) {
            // The end event is queued before release clears the key.
            events.add(new TriggerEvent(trigKey[i], false));
            release(i);
        }
    }

    /** Where fish i's centre goes so its nose is on the shelter's mouth: half a body behind it, along the heading. */
    private float noseL(int i, Shelter shelter) {
        // For example, mouth L 10, heading L 1 and length 2 give 9.
        return shelter.mouths().get(0).centerL() - shelter.headingL() * lengths[i] * 0.5f;
    }

    private float noseD(int i, Shelter shelter) {
        return shelter.mouths().get(0).centerD() - shelter.headingD() * lengths[i] * 0.5f;
    }

    /** The shelter fish i is bound to, looked up by key; a fish whose shelter is gone is released. */
    private @Nullable Shelter boundShelter(int i, WaterDomain dom) {
        Object key = trigKey[i];
        if (key == null || trigPhase[i] == NONE) return null;
        for (Shelter s : dom.shelters()) {
            if (key.equals(s.key())) return s;
        }
        // Releasing here means a vanished shelter ends the errand with no end event.
        release(i);
        return null;
    }

    private void release(int i) {
        trigKey[i] = null;
        trigPhase[i] = NONE;
        trigCount[i] = 0;
    }

    /** Fill {@link #renderX}, {@link #renderY}, {@link #renderZ} for this partial tick. */
    public void interpolate(float partialTick) {
        float[] out = new float[3];
        for (int i = 0; i < count; i++) {
            localAt(i, partialTick, out);
            toRender(out[0], out[1], out[2], out);
            renderX[i] = out[0];
            renderY[i] = out[1];
            renderZ[i] = out[2];
        }
    }

    /** Interpolated local (L, Y, D) of fish i. */
    public void localAt(int i, float partialTick, float[] out3) {
        // partialTick 0 gives the previous position and 1 the current one.
        out3[0] = ol[i] + (pl[i] - ol[i]) * partialTick;
        out3[1] = oy[i] + (py[i] - oy[i]) * partialTick;
        out3[2] = od[i] + (pd[i] - od[i]) * partialTick;
    }

    /** Rotate a local offset by the frame yaw into the render frame. */
    public void toRender(float dl, float dy, float dd, float[] out3) {
        // For example, at frame yaw 90 (cos 0, sin 1), x = dd and z = -dl.
        float x = dl * frameCos + dd * frameSin;
        float z = dd * frameCos - dl * frameSin;
        out3[0] = x;
        out3[1] = dy;
        out3[2] = z;
    }

    private boolean grounded(int i) {
        return specs[i].locomotion().grounded();
    }

    /** Cruise speed of fish i in blocks per second. */
    private float cruise(int i) {
        float base = switch (specs[i].locomotion()) {
            case FREE_SWIM -> 0.9f;
            case GLIDE -> 0.6f;
            case DRIFT -> 0.15f;
            case BENTHIC -> 0.2f;
            case ANCHORED -> 0f;
        };
        float scale = specs[i].speedScale();
        // A non-finite or non-positive speedScale counts as 1.
        return base * tunables.cruiseScale() * (Float.isFinite(scale) && scale > 0f ? scale : 1f);
    }

    /** Seeded value in [0, 1) for fish i, time bucket k and a salt. */
    private float noise(int i, long k, int salt) {
        // A pure function of seed, fish, bucket and salt, so replays give the same value.
        long z = seed ^ (k * 0x9E3779B97F4A7C15L) ^ ((long) i << 32) ^ (salt * 0xC2B2AE3D27D4EB4FL);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        // The top 24 bits times 2^-24 give [0, 1) exactly in a float.
        return (z >>> 40) * 0x1.0p-24f;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float dist(float x, float y, float z) {
        // Summed in double before the root.
        return (float) StrictMath.sqrt((double) x * x + (double) y * y + (double) z * z);
    }

    /** Wrap degrees into [-180, 180). */
    private static float wrap(float deg) {
        if (!Float.isFinite(deg)) return 0f;
        float w = deg % 360f;
        // 190 becomes -170; -540 % 360 is -180, which stays.
        if (w >= 180f) w -= 360f;
        else if (w < -180f) w += 360f;
        return w;
    }
}
