// Stand-in for Minecraft's ResourceManager: the resources of the loaded packs, by id.
package net.minecraft.server.packs.resources;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** The ids of the resources under {@code path} that pass {@code filter}. */
    Set<Identifier> listResources(String path, Predicate<Identifier> filter);
}
