package grill24.fishtastic.forge.fishtank;

import grill24.fishtastic.client.compositemodel.BlockstateModelScanner;
import grill24.fishtastic.client.compositemodel.BlockstateRedirectRegistry;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Rebuilds the blockstate redirect map on every resource reload.
 *
 * <p>The scan runs on the background executor; {@link #reload} joins it into the
 * preparation barrier and applies the result to {@link BlockstateRedirectRegistry}
 * on the game executor.
 */
public final class BlockstateModelReloadListener implements PreparableReloadListener {

    /**
     * A single shared instance, so the listener can be registered by identity.
     */
    public static final BlockstateModelReloadListener INSTANCE = new BlockstateModelReloadListener();

    private BlockstateModelReloadListener() {
    }

    @Override
    public CompletableFuture<Void> reload(
            SharedState sharedState,
            Executor backgroundExecutor,
            PreparationBarrier barrier,
            Executor gameExecutor) {
        // Scanning runs off-thread and must finish before the barrier; the registry is only
        // replaced on the game executor, after every listener's preparation is done.
        return CompletableFuture
                .supplyAsync(() -> BlockstateModelScanner.buildRedirectMap(sharedState.resourceManager()), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(BlockstateRedirectRegistry::update, gameExecutor);
    }
}
