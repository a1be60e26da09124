// Stand-in for Minecraft's LivingEntity: an entity with a head and body that turn.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float yHeadRot;
    private float yBodyRot;

    protected LivingEntity() {
    }

    protected LivingEntity(Level level) {
        super(level);
    }

    public void setYHeadRot(float yaw) {
        this.yHeadRot = yaw;
    }

    public void setYBodyRot(float yaw) {
        this.yBodyRot = yaw;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }
}
