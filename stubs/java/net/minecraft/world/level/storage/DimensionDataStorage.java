// Stand-in for Minecraft's DimensionDataStorage: saved data kept as JSON files in a world's data folder.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The data of this type: the loaded instance, read from its file, or a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path file = file(type);
            if (!Files.exists(file)) {
                return type.constructor().get();
            }
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file));
                return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) {
                return;
            }
            JsonElement json = ((SavedDataType<SavedData>) type).codec().encodeStart(JsonOps.INSTANCE, data).getOrThrow();
            try {
                Files.createDirectories(file(type).getParent());
                Files.writeString(file(type), json.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    private Path file(SavedDataType<?> type) {
        // The file is namespace/path.json under the folder, read and written as plain JSON, while
        // Minecraft keeps saved data in compressed NBT .dat files.
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }
}
