// Stand-in for Forge's FMLEnvironment: how the game was launched. The launcher plays a development client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final boolean production = false;
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
