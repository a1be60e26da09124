// Stand-in for Minecraft's Fluid: a kind of fluid, such as water or lava.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState = new FluidState(this);

    Fluid(String name) {
        this.name = name;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** The vanilla fluid tag of the same name holds exactly this fluid. */
    String name() {
        return name;
    }
}
