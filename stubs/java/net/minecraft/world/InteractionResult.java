// Stand-in for Minecraft's InteractionResult: how using an item or a block went.
package net.minecraft.world;

public enum InteractionResult {
    /** Done, on the client. */
    SUCCESS,
    /** Done, on the server. */
    SUCCESS_SERVER,
    /** Taken, with nothing more to do. */
    CONSUME,
    /** Not handled: the next handler may act. */
    PASS,
    /** Not handled by the held item: the block is used as with an empty hand. */
    TRY_WITH_EMPTY_HAND
}
