package grill24.fishtastic.neoforge.fishtank;

import grill24.fishtastic.client.compositemodel.BlockstateModelScanner;
import grill24.fishtastic.client.compositemodel.BlockstateRedirectRegistry;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Asynchronous resource reload listener that runs the blockstate scanner and updates the redirect registry.
 *
 * <p>The redirect map is built on {@code backgroundExecutor}; after the preparation barrier,
 * {@link BlockstateRedirectRegistry} is updated with it on {@code gameExecutor}.
 */
public final class BlockstateModelReloadListener implements PreparableReloadListener {

    public static final BlockstateModelReloadListener INSTANCE = new BlockstateModelReloadListener();

    private BlockstateModelReloadListener() {
    }

    @Override
    public CompletableFuture<Void> reload(
            SharedState sharedState,
            Executor backgroundExecutor,
            PreparationBarrier barrier,
            Executor gameExecutor
    ) {
        // Scanning runs off-thread, the barrier holds until every listener has prepared, and the
        // registry is only swapped on the game thread, so render code never sees a half-built map.
        return CompletableFuture.supplyAsync(() -> BlockstateModelScanner.buildRedirectMap(sharedState.resourceManager()), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(BlockstateRedirectRegistry::update, gameExecutor);
    }
}
