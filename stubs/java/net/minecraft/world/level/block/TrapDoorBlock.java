// Stand-in for Minecraft's TrapDoorBlock: a trapdoor, open or shut.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public TrapDoorBlock() {
        super(OPEN);
    }
}
