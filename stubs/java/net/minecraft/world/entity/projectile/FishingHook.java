// Stand-in for Minecraft's FishingHook: a cast bobber and the entity that cast it.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class FishingHook extends Entity {
    private final @Nullable Entity owner;

    public FishingHook(@Nullable Entity owner) {
        this.owner = owner;
    }

    public @Nullable Entity getOwner() {
        return owner;
    }
}
