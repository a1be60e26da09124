/*
 * Registers the mod's eleven particle types, all of them SimpleParticleType made by one helper,
 * and keeps each holder in its own static field. The fields stay null until registerParticleTypes
 * runs, so anything that spawns these particles must run after it. Each type is registered under
 * fishtastic: followed by the name passed here, which must match the particle's resource files.
 */
package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

/** The mod's particles. */
public final class FishtasticParticleTypes {
    public static Holder<SimpleParticleType> TANK_BUBBLE;
    public static Holder<SimpleParticleType> TINY_BUBBLE;
    public static Holder<SimpleParticleType> SMALL_BUBBLE;
    public static Holder<SimpleParticleType> MEDIUM_BUBBLE;
    public static Holder<SimpleParticleType> TANK_BUBBLE_POP;
    public static Holder<SimpleParticleType> MINI_SMOKE;
    public static Holder<SimpleParticleType> MINI_FLAME;
    public static Holder<SimpleParticleType> MINI_CAMPFIRE_SMOKE;
    public static Holder<SimpleParticleType> LAVA_WAKE;
    public static Holder<SimpleParticleType> LAVA_BUBBLE;
    public static Holder<SimpleParticleType> LAVA_SPLASH;

    private FishtasticParticleTypes() {
    }

    public static void registerParticleTypes() {
        TANK_BUBBLE = register("tank_bubble");
        TINY_BUBBLE = register("tiny_bubble");
        SMALL_BUBBLE = register("small_bubble");
        MEDIUM_BUBBLE = register("medium_bubble");
        TANK_BUBBLE_POP = register("tank_bubble_pop");
        MINI_SMOKE = register("mini_smoke");
        MINI_FLAME = register("mini_flame");
        MINI_CAMPFIRE_SMOKE = register("mini_campfire_smoke");
        LAVA_WAKE = register("lava_wake");
        LAVA_BUBBLE = register("lava_bubble");
        LAVA_SPLASH = register("lava_splash");
    }

    private static Holder<SimpleParticleType> register(String name) {
        // false leaves each type under the client's usual particle limits instead of overriding
        // them; a new SimpleParticleType is made every time the supplier is called.
        return RegistrationApiSided.getInstance().register(Registries.PARTICLE_TYPE, name, () -> new SimpleParticleType(false));
    }
}
