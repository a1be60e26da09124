package grill24.fishsim.companion;

/** An immutable point or direction in world space, in blocks. */
public record Vec(double x, double y, double z) {

    public static final Vec ZERO = new Vec(0, 0, 0);

    public Vec add(double dx, double dy, double dz) {
        return new Vec(x + dx, y + dy, z + dz);
    }

    public Vec add(Vec other) {
        return add(other.x, other.y, other.z);
    }

    /** The vector from {@code other} to this one. */
    public Vec sub(Vec other) {
        return new Vec(x - other.x, y - other.y, z - other.z);
    }

    public Vec scale(double factor) {
        return new Vec(x * factor, y * factor, z * factor);
    }

    public double length() {
        // StrictMath gives the same bits on every platform.
        return StrictMath.sqrt(x * x + y * y + z * z);
    }

    public double distance(Vec other) {
        return sub(other).length();
    }
}
