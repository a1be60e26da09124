// Stand-in for Minecraft's Entity: anything that lives in a level, with a position and a facing.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;

    protected Entity() {
    }

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    /** This entity's number, unique while the game runs. */
    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * The Java class's simple name here; Minecraft shows the custom name or the entity type's
     * name.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position());
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /**
     * Always zero here, so the eye position is at the feet; Minecraft takes the eye height from
     * the entity's dimensions.
     */
    public float getEyeHeight() {
        return 0.0f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /** The way this entity looks; the stand-in has no motion to interpolate between ticks. */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }
}
