// Stand-in for Minecraft's TickRateManager: whether the level's ticking is frozen.
package net.minecraft.world;

public class TickRateManager {
    private boolean frozen;

    public boolean runsNormally() {
        return !frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
}
