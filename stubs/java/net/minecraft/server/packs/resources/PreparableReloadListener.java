// Stand-in for Minecraft's PreparableReloadListener: prepares off-thread, waits at the barrier, then applies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState sharedState, Executor backgroundExecutor, PreparationBarrier barrier,
            Executor gameExecutor);

    /** What every listener of one reload shares. */
    record SharedState(ResourceManager resourceManager) {
    }

    /** Holds each listener's prepared result until every listener has prepared. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
