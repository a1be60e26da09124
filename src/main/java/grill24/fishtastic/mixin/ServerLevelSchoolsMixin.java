/*
 * Gives every ServerLevel a slot for a fish school manager through the IServerLevelSchools
 * interface and forwards the position of each block change in that level to it. The slot starts
 * null and is filled only by fishtastic$setSchools. Until that call, block changes are ignored.
 */
package grill24.fishtastic.mixin;

import grill24.fishtastic.server.FishSchoolManager;
import grill24.fishtastic.util.IServerLevelSchools;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Carries a {@link grill24.fishtastic.server.FishSchoolManager} on each {@link ServerLevel}. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelSchoolsMixin implements IServerLevelSchools
{
    /**
     * Null until a manager is assigned; nothing in this class creates one.
     */
    @Unique
    @Nullable
    private FishSchoolManager fishtastic$schools;

    /**
     * Returns null if no manager has been set yet.
     */
    @Override
    public @Nullable FishSchoolManager fishtastic$schools()
    {
        return fishtastic$schools;
    }

    /**
     * Replaces any manager already stored; the old one receives no further block changes.
     */
    @Override
    public void fishtastic$setSchools(FishSchoolManager schools)
    {
        fishtastic$schools = schools;
    }

    /** Tells the school manager about every block state change. */
    @Inject(method = "updatePOIOnBlockStateChange", at = @At("HEAD"))
    private void fishtastic$onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo ci)
    {
        // Read once into a local so the null check and the call use the same manager.
        FishSchoolManager schools = fishtastic$schools;
        if (schools != null)
        {
            schools.onBlockChanged(pos);
        }
    }
}
