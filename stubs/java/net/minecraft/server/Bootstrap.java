// Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla entries, once.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Blocks.SWEET_BERRY_BUSH.defaultBlockState();
        Items.AIR.toString();
        DataComponents.BUNDLE_CONTENTS.codec();
    }
}
