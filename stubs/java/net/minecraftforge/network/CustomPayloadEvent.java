// Stand-in for Forge's CustomPayloadEvent: a received message's context.
package net.minecraftforge.network;

import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /** Where a message arrived: the sending player on the server, and the receiving side's main thread. */
    public static final class Context {
        private final @Nullable ServerPlayer sender;
        private final Executor mainThread;

        public Context(@Nullable ServerPlayer sender, Executor mainThread) {
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public @Nullable ServerPlayer getSender() {
            return sender;
        }

        /**
         * Returns nothing here, whereas Forge's returns a CompletableFuture.
         */
        public void enqueueWork(Runnable work) {
            mainThread.execute(work);
        }
    }
}
