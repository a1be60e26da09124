// Stand-in for Forge's FMLEnvironment: how the game was launched: a client, in development unless the launch says production.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** A player's game is production; the launcher's --production option (system property forge.production) sets it. */
    public static final boolean production = Boolean.getBoolean("forge.production");
    /**
     * Always CLIENT here, whereas Forge takes the side from how the game was launched.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
