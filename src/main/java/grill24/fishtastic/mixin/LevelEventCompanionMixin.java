/*
 * Watches client-side level events and passes jukebox song starts and stops at a position on to
 * the companion music code. A start is only forwarded when the event's data resolves to a song in
 * the level's jukebox song registry. The song length is passed in ticks.
 */
package grill24.fishtastic.mixin;

import grill24.fishtastic.client.companion.CompanionMusic;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelEventHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards jukebox start and stop level events to the companion music handling. */
@Mixin(LevelEventHandler.class)
public abstract class LevelEventCompanionMixin
{
    /**
     * The client level this handler draws events for; it supplies both the registry lookup and the
     * level passed on.
     */
    @Shadow
    @Final
    private ClientLevel level;

    /**
     * Injected at HEAD without cancelling, so vanilla still handles every event after this.
     */
    @Inject(method = "levelEvent", at = @At("HEAD"))
    private void fishtastic$music(int type, BlockPos pos, int data, CallbackInfo ci)
    {
        // 1010: jukebox song starts, 1011: jukebox song stops
        if (type == 1010)
        {
            // The event data is used as the song's registry id, and an id with no entry sends
            // nothing. The length converts seconds to ticks at 20 per second and rounds up, so
            // 2.51 seconds becomes ceil(50.2) = 51 ticks.
            level.registryAccess()
                .lookupOrThrow(Registries.JUKEBOX_SONG)
                .get(data)
                .ifPresent(song -> CompanionMusic.jukebox(level, pos,
                    (long) Math.ceil(song.value().lengthInSeconds() * 20.0f)));
        }
        else if (type == 1011)
        {
            CompanionMusic.stop(level, pos);
        }
    }
}
