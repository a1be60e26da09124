package grill24.fishtastic.client;

import grill24.FishtasticRegistries;
import grill24.fishtastic.data.VanillaFish;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;

/**
 * Decides whether a fish item should be shown as undiscovered, and supplies
 * the placeholder name used in that case.
 */
public final class UndiscoveredFish
{
    /** The placeholder name shown for an undiscovered fish. Callers check {@link #isHidden} first. */
    public static Component hiddenName()
    {
        return Component.translatable("screen.fishtastic.encyclopedia.locked_placeholder");
    }

    /** When true on the current thread, nothing is hidden. */
    public static final ThreadLocal<Boolean> SUPPRESSED = new ThreadLocal<>();

    private UndiscoveredFish() {}

    /** True when this stack is a profiled, non-vanilla fish the player hasn't discovered yet. */
    public static boolean isHidden(final ItemStack stack)
    {
        // The cheap checks come first. Until the cache has synced, nothing is hidden.
        if (stack.isEmpty() || !stack.is(ItemTags.FISHES)) return false;
        if (Boolean.TRUE.equals(SUPPRESSED.get())) return false;
        if (!FishEncyclopediaClientCache.hasSynced()) return false;

        final Minecraft mc = Minecraft.getInstance();
        // No world, or a call off the client thread, means the stack is shown normally.
        if (mc.level == null || !mc.isSameThread()) return false;

        final Identifier id = stack.getItem().builtInRegistryHolder().key().identifier();

        // Vanilla fish are never hidden.
        if (VanillaFish.is(id)) return false;

        // A missing profile registry is treated like a missing profile.
        final Registry<?> registry = mc.level.registryAccess().lookup(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY).orElse(null);

        // A fish without a profile is never hidden.
        if (registry == null || !registry.containsKey(id)) return false;

        // Only a profiled fish that has not yet been discovered is hidden.
        return !FishEncyclopediaClientCache.isDiscovered(id);
    }
}
