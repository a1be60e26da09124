// Stand-in for Minecraft's Stats: the ids of the statistics the mod awards.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final Identifier INTERACT_WITH_CAMPFIRE = Identifier.withDefaultNamespace("interact_with_campfire");

    private Stats() {
    }
}
