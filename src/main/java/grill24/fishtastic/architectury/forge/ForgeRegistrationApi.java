package grill24.fishtastic.architectury.forge;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.architectury.IRegistrationApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registration on Forge: entries go into the RegisterEvent that is live while
 * {@link #registerDuring} runs; block items wait for the item event.
 */
public final class ForgeRegistrationApi implements IRegistrationApi {
    /**
     * This single instance holds the live event and the queue of block items waiting to be
     * registered.
     */
    public static final ForgeRegistrationApi INSTANCE = new ForgeRegistrationApi();

    private @Nullable RegisterEvent live;
    private final List<Holder<Block>> pendingBlockItems = new ArrayList<>();

    private ForgeRegistrationApi() {
    }

    /** Runs {@code registration} with {@code event} as the live event. */
    public void registerDuring(RegisterEvent event, Runnable registration) {
        // Outside registerDuring, live is null, so any register call made then throws.
        live = event;
        try {
            registration.run();
        } finally {
            // Cleared even when registration throws, so a later call cannot reach an event that
            // has finished.
            live = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, V extends T> Holder<V> register(ResourceKey<? extends Registry<T>> registry, String name, Supplier<V> factory) {
        // getRegistry gives null when the live event belongs to another registry, so registering
        // into the wrong event also throws.
        Registry<T> target = live == null ? null : live.getRegistry(registry);
        if (target == null) {
            throw new IllegalStateException(name + " registered outside the " + registry.identifier() + " RegisterEvent");
        }
        Identifier id = Fishtastic.id(name);
        live.register(registry, id, factory::get);
        // The lookup comes after registering, so orElseThrow fails only if the entry never landed.
        return (Holder<V>) target.get(id).orElseThrow();
    }

    @Override
    public Holder<Block> registerBlockWithItem(String name, Supplier<Block> factory) {
        Holder<Block> block = register(Registries.BLOCK, name, factory);
        // The item has to wait, because items can only be registered while the item event is live.
        pendingBlockItems.add(block);
        return block;
    }

    /** Registers the block items queued during the block event; call it while the item event is live. */
    public void registerPendingBlockItems() {
        for (Holder<Block> block : pendingBlockItems) {
            // The item takes the block's path, so block fishtastic:fish_tank gets item
            // fishtastic:fish_tank.
            register(Registries.ITEM, block.unwrapKey().orElseThrow().identifier().getPath(),
                    () -> new BlockItem(block.value(), new Item.Properties()));
        }
        // Cleared so that a second call does not register the same items again.
        pendingBlockItems.clear();
    }
}
