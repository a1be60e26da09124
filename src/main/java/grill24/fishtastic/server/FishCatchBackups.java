/*
 * Serializes the whole catch and quest saved data through its codec into one pretty-printed JSON
 * file under the world folder's fishtastic_backups directory, then logs the file and the caller's
 * tag. The file name is the tag plus a millisecond timestamp.
 */
package grill24.fishtastic.server;

import com.google.gson.GsonBuilder;
import com.mojang.serialization.JsonOps;

import grill24.fishtastic.Fishtastic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Copies of the catch and quest data, written to the world folder before a command changes it. */
public final class FishCatchBackups {
    /**
     * The milliseconds keep two backups with one tag from sharing a name unless they are made in
     * the same millisecond; Files.writeString would replace an existing file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    private FishCatchBackups() {
    }

    /** Writes {@code fishtastic_backups/<tag>-<time>.json}; returns the file. */
    public static Path beforeDestructiveCommand(MinecraftServer server, String tag) {
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(server);
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("fishtastic_backups")
                .resolve(tag + "-" + LocalDateTime.now().format(STAMP) + ".json");
        try {
            // Creates the backups folder on first use and does nothing when it exists.
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create()
                    .toJson(FishCatchSavedData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow()));
        } catch (IOException e) {
            // The failure propagates unchecked, so code after this call in the caller does not run
            // unless it catches the exception.
            throw new UncheckedIOException(e);
        }
        Fishtastic.LOGGER.info("Backed up fish catch data to {} before {}", file, tag);
        return file;
    }
}
