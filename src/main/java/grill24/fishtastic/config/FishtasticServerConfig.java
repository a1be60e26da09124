/*
 * Reads the visit window parameters on first request and caches them in a static field, so later
 * calls never touch the file. The codec maps four snake_case JSON fields onto VisitWindows.Params.
 * The folder comes from a platform hook, so the same code resolves the path on each loader.
 */
package grill24.fishtastic.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.config.forge.FishtasticServerConfigImpl;
import grill24.fishtastic.ecology.VisitWindows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server settings, read once from {@code fishtastic-server.json} in the config folder; a missing file
 * is written with the defaults, an unreadable one is reported and the defaults are used.
 */
public final class FishtasticServerConfig {
    /**
     * All four fields are required, so a file missing any of them fails to parse and the defaults
     * are used instead.
     */
    private static final Codec<VisitWindows.Params> PARAMS_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("period_ticks").forGetter(VisitWindows.Params::periodTicks),
            Codec.LONG.fieldOf("visit_ticks").forGetter(VisitWindows.Params::visitTicks),
            Codec.DOUBLE.fieldOf("visit_chance").forGetter(VisitWindows.Params::visitChance),
            Codec.INT.fieldOf("suppression_radius_chunks").forGetter(VisitWindows.Params::suppressionRadiusChunks)
    ).apply(i, VisitWindows.Params::new));

    /**
     * Null until the first read; afterwards it holds the parsed or the default values, and a bad
     * file is never read again.
     */
    private static VisitWindows.Params visitWindowParams;

    private FishtasticServerConfig() {
    }

    /** The visit window clock: period, visit length, chance and suppression radius. */
    public static VisitWindows.Params visitWindowParams() {
        // Only the first call reaches the file.
        if (visitWindowParams == null) {
            visitWindowParams = load(getConfigDirectory().resolve("fishtastic-server.json"));
        }
        return visitWindowParams;
    }

    private static VisitWindows.Params load(Path file) {
        try {
            if (!Files.exists(file)) {
                // Creates the config folder first, so writeString does not fail when the folder
                // does not exist yet.
                Files.createDirectories(file.getParent());
                // The defaults are written through the same codec, so the new file has exactly the
                // field names load expects.
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(
                        PARAMS_CODEC.encodeStart(JsonOps.INSTANCE, VisitWindows.Params.DEFAULT).getOrThrow()));
                return VisitWindows.Params.DEFAULT;
            }
            // Both malformed JSON and a codec error surface as RuntimeException, which the catch
            // below handles.
            return PARAMS_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file))).getOrThrow();
        } catch (IOException | RuntimeException e) {
            // Only the exception message is logged, not the stack trace.
            Fishtastic.LOGGER.error("Couldn't read {}, using the default visit windows: {}", file, e.getMessage());
            return VisitWindows.Params.DEFAULT;
        }
    }

    /**
     * Architectury replaces this body with a call into the current platform's Impl class.
     */
    @ExpectPlatform
    public static Path getConfigDirectory() {
        return FishtasticServerConfigImpl.getConfigDirectory();
    }
}
