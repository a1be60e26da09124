package grill24.fishtastic.ecology;

/**
 * The fluid a dimension's ambient life swims in, derived from the dimension id. The nether is
 * {@link #LAVA}; every other dimension is {@link #WATER}.
 */
public enum AmbientFluid {
    WATER,
    LAVA;

    public static final String NETHER = "minecraft:the_nether";

    /** The fluid a dimension's ambient life swims in, from its dimension id. */
    public static AmbientFluid forDimension(String dimensionId) {
        // An exact string match, so a null or unrecognised id, and any dimension other than the
        // nether, yields WATER.
        return NETHER.equals(dimensionId) ? LAVA : WATER;
    }
}
