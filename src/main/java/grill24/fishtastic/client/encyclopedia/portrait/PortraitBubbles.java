package grill24.fishtastic.client.encyclopedia.portrait;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The bubbles (or snow, or embers) drifting across a species portrait, by its zone's theme: spawned at
 * the theme's rate, rising (snow falls) and drifting, and popped by a click.
 */
public final class PortraitBubbles {
    /**
     * Portrait size in pixels. Bubbles spawn across the full width, on the top or bottom edge.
     */
    private static final int WIDTH = 156;
    private static final int HEIGHT = 66;
    /** Seconds a pop plays over its five frames. */
    private static final float POP_SECONDS = 0.25F;

    public enum Kind {
        MICRO, SMALL, MEDIUM, SNOW, EMBER, BLOB
    }

    /** One bubble, in portrait pixels. */
    public static final class Bubble {
        public boolean front;
        public float alpha = 1.0F;
        public boolean popping;
        public Kind kind;
        public float life;
        public float age;
        public int colour;
        public int size;
        public float phase;
        private float x;
        private float y;
        private float popAge;

        public int drawX() {
            return Math.round(x);
        }

        public int drawY() {
            return Math.round(y);
        }

        /** The pop animation's frame, 0 to 4. */
        public int popFrame() {
            // popAge 0.1 gives frame 0.1 / 0.25 × 5 = 2. The cap holds the last frame until the
            // bubble is removed at 0.25.
            return Math.min(4, (int) (popAge / POP_SECONDS * 5.0F));
        }
    }

    private final PortraitTheme theme;
    private final List<Bubble> bubbles = new ArrayList<>();
    private final Random random;
    private boolean paused;
    /**
     * Carries fractional spawns between ticks. A rate of 3 per second at 0.05 seconds a tick adds
     * 0.15 per tick, about one bubble every 7 ticks.
     */
    private float spawnDebt;

    public PortraitBubbles(PortraitTheme theme, long seed) {
        this.theme = theme;
        this.random = new Random(seed);
    }

    public PortraitTheme theme() {
        return theme;
    }

    /** Paused bubbles hold still and show dimmed. */
    public float opacity() {
        return paused ? 0.6F : 1.0F;
    }

    public Iterable<Bubble> bubbles() {
        return bubbles;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Moves the bubbles on by {@code seconds} and spawns new ones at the theme's rate. */
    public void tick(float seconds) {
        // While paused nothing ages, moves or spawns, and no spawn debt builds up.
        if (paused) {
            return;
        }
        for (Iterator<Bubble> it = bubbles.iterator(); it.hasNext(); ) {
            Bubble b = it.next();
            // A popping bubble stops moving and is removed once its pop finishes.
            if (b.popping) {
                b.popAge += seconds;
                if (b.popAge >= POP_SECONDS) it.remove();
                continue;
            }
            b.age += seconds;
            // y grows downward, so most kinds start at the bottom and rise, while snow starts at
            // the top and falls.
            b.y += (b.kind == Kind.SNOW ? theme.rise : -theme.rise) * seconds;
            b.x += theme.drift * (float) Math.sin(b.age * 2.0F + b.phase) * seconds;
            // Removed when its life runs out or when it is more than 4 pixels past the top or
            // bottom. Sideways drift is not bounded.
            if (b.age >= b.life || b.y < -4 || b.y > HEIGHT + 4) it.remove();
        }
        spawnDebt += theme.rate * seconds;
        while (spawnDebt >= 1.0F) {
            spawnDebt -= 1.0F;
            bubbles.add(spawn());
        }
    }

    private Bubble spawn() {
        Bubble b = new Bubble();
        float roll = random.nextFloat();
        // An ember theme ignores snow and fizz and gives 80% embers and 20% blobs. Otherwise, with
        // snow 0.2 and fizz 0.3: 20% snow, 30% micro, 35% small, 15% medium.
        b.kind = theme.embers > 0 ? (roll < 0.8F ? Kind.EMBER : Kind.BLOB)
                : roll < theme.snow ? Kind.SNOW
                : roll < theme.snow + theme.fizz ? Kind.MICRO
                : roll < 0.85F ? Kind.SMALL : Kind.MEDIUM;
        b.size = switch (b.kind) {
            // Medium is 4 to 6 pixels, blob 3 to 5, ember 1 to 2, everything else 1.
            case MEDIUM -> 4 + random.nextInt(3);
            case BLOB -> 3 + random.nextInt(3);
            case EMBER -> 1 + random.nextInt(2);
            default -> 1;
        };
        b.front = random.nextBoolean();
        // Lives 2 to 5 seconds.
        b.life = 2.0F + random.nextFloat() * 3.0F;
        b.phase = random.nextFloat() * (float) (Math.PI * 2.0);
        // An empty palette falls back to one fixed colour.
        b.colour = theme.microColours.length == 0 ? 0xE6F0FF : theme.microColours[random.nextInt(theme.microColours.length)];
        b.x = random.nextFloat() * WIDTH;
        b.y = b.kind == Kind.SNOW ? 0.0F : HEIGHT;
        return b;
    }

    /** Pops the bubble under the point, if any; blobs never pop. */
    public boolean click(float px, float py) {
        // Pops at most one bubble per click: the first match in the list, which is the oldest.
        for (Bubble b : bubbles) {
            // Half the size plus 2 pixels either way, so a size-4 bubble is hit within 4 pixels.
            float reach = b.size / 2.0F + 2.0F;
            if (!b.popping && b.kind != Kind.BLOB && Math.abs(b.x - px) <= reach && Math.abs(b.y - py) <= reach) {
                b.popping = true;
                return true;
            }
        }
        return false;
    }
}
