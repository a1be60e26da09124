package grill24.fishtastic.util;

import grill24.fishtastic.server.FishSchoolManager;

import org.jetbrains.annotations.Nullable;

/** A server level that carries its fish school manager (mixed into ServerLevel). */
public interface IServerLevelSchools
{
    /**
     * Null until a manager is set on the level.
     */
    @Nullable FishSchoolManager fishtastic$schools();

    void fishtastic$setSchools(FishSchoolManager schools);
}
