// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that only applies, on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default CompletableFuture<Void> reload(SharedState sharedState, Executor backgroundExecutor, PreparationBarrier barrier,
            Executor gameExecutor) {
        return barrier.wait(Boolean.TRUE).thenRunAsync(() -> onResourceManagerReload(sharedState.resourceManager()), gameExecutor);
    }
}
