// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = create("block.amethyst_block.chime");
    public static final SoundEvent BELL_BLOCK = create("block.bell.use");
    /**
     * Minecraft registers these sounds and uses registry references; these are unregistered direct
     * holders.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(create("block.note_block.chime"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(create("block.note_block.bass"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(create("ui.button.click"));
    public static final SoundEvent BUBBLE_POP = create("block.bubble_column.bubble_pop");
    public static final SoundEvent LAVA_POP = create("block.lava.pop");

    private SoundEvents() {
    }

    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
