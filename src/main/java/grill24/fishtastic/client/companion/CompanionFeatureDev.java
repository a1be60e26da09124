package grill24.fishtastic.client.companion;

import net.minecraft.client.Minecraft;

/** Dev stand-ins for the features companions react to that are not blocks: music. */
public final class CompanionFeatureDev {
    private CompanionFeatureDev() {
    }

    /** Starts music at the player: a record from a jukebox, or a few notes. */
    public static String music(String kind) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return "No level";
        }
        // A record lasts 3600 ticks, three minutes at 20 ticks a second. Every other kind lasts
        // 100 ticks.
        long length = kind.equals("jukebox") ? 3600L : 100L;
        // Plays at the player's block and replaces any music already playing there.
        CompanionMusic.jukebox(mc.level, mc.player.blockPosition(), length);
        return "Playing " + (kind.equals("jukebox") ? "a record" : "a few notes") + " for " + length + " ticks";
    }
}
