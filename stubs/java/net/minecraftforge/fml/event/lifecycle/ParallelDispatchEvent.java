// Stand-in for Forge's ParallelDispatchEvent: a setup event whose listeners may queue work for the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public abstract class ParallelDispatchEvent {
    /** Runs {@code work}; the launcher posts setup events on its one main thread, so it runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge defers the work until dispatch ends.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
