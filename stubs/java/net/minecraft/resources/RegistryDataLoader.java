// Stand-in for Minecraft's RegistryDataLoader: loads datapack registry entries and tags from the data/ folders on the class path.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.TagKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegistryDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("RegistryDataLoader");
    /** Where the game's own data pack lies on the class path. */
    private static final String VANILLA_PACK = "vanilla/data";

    private RegistryDataLoader() {
    }

    /**
     * Decodes every {@code data/<namespace>/<registry folder>/<path>.json} into a new registry, with
     * {@code context} for the entries and tags the codec names. An entry that fails to decode is
     * logged, put into {@code errors} and left out.
     */
    public static <T> MappedRegistry<T> load(ResourceKey<? extends Registry<T>> key, Codec<T> codec,
            RegistryAccess context, Map<Identifier, String> errors) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, context);
        Map<Identifier, JsonElement> files = new LinkedHashMap<>();
        readJson(folder(key)).forEach(file -> files.put(file.getKey(), file.getValue()));
        for (Map.Entry<Identifier, JsonElement> file : files.entrySet()) {
            DataResult<T> result = codec.parse(ops, file.getValue());
            if (result.isError()) {
                String message = result.error().get().message();
                LOGGER.error("Couldn't parse element {} of {}: {}", file.getKey(), key.identifier(), message);
                // A failed entry is only logged and skipped here; the game gathers such errors
                // across all registries and then stops loading with an exception.
                errors.put(file.getKey(), message);
            } else {
                registry.register(ResourceKey.create(key, file.getKey()), result.getOrThrow());
            }
        }
        return registry;
    }

    /** Binds the tags found under {@code data/<namespace>/tags/<registry folder>/} to the registry's entries. */
    public static <T> void loadTags(MappedRegistry<T> registry) {
        Map<Identifier, List<String>> raw = new TreeMap<>();
        for (Map.Entry<Identifier, JsonElement> file : readJson("tags/" + folder(registry.key()))) {
            List<String> values = raw.computeIfAbsent(file.getKey(), id -> new ArrayList<>());
            if (file.getValue().getAsJsonObject().has("replace") && file.getValue().getAsJsonObject().get("replace").getAsBoolean()) {
                values.clear();
            }
            // Takes each value as a plain string, so an object entry such as {"id": ...,
            // "required": false}, which the game accepts as an optional entry, makes Gson's
            // getAsString throw here.
            file.getValue().getAsJsonObject().getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
        }
        for (Identifier tag : raw.keySet()) {
            registry.bindTag(TagKey.create(registry.key(), tag), resolve(registry, raw, tag, new ArrayList<>()));
        }
    }

    private static <T> List<Holder<T>> resolve(MappedRegistry<T> registry, Map<Identifier, List<String>> raw,
            Identifier tag, List<Identifier> visiting) {
        if (visiting.contains(tag)) throw new IllegalStateException("Tag cycle through " + tag);
        visiting.add(tag);
        List<Holder<T>> out = new ArrayList<>();
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                // A '#' reference to a tag with no file resolves to nothing here, with no warning,
                // where the game treats it as a missing reference.
                for (Holder<T> h : resolve(registry, raw, Identifier.parse(value.substring(1)), visiting)) {
                    if (!out.contains(h)) out.add(h);
                }
            } else {
                Holder<T> h = registry.get(Identifier.parse(value)).orElse(null);
                // An unknown id is warned about and dropped; in the game a missing required entry
                // makes the whole tag fail to load.
                if (h == null) LOGGER.warn("Tag {} of {} names unknown entry {}", tag, registry.key().identifier(), value);
                else if (!out.contains(h)) out.add(h);
            }
        }
        visiting.remove(tag);
        return out;
    }

    /** A vanilla registry's folder is its path; another namespace's registry folder is "namespace/path". */
    private static String folder(ResourceKey<? extends Registry<?>> key) {
        Identifier id = key.identifier();
        return id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    /**
     * Every {@code <namespace>/<folder>/**.json} of the data packs on the class path, by namespace:path:
     * first the game's own pack ({@code vanilla/data}), then the mods' ({@code data}).
     */
    public static List<Map.Entry<Identifier, JsonElement>> readJson(String folder) {
        List<Map.Entry<Identifier, JsonElement>> out = new ArrayList<>();
        try {
            for (URL root : packRoots()) {
                withPath(root, data -> {
                    try (Stream<Path> namespaces = Files.list(data)) {
                        for (Path ns : namespaces.sorted().toList()) {
                            Path dir = ns.resolve(folder);
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                                    String path = dir.relativize(file).toString().replace('\\', '/');
                                    Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                            path.substring(0, path.length() - ".json".length()));
                                    try (InputStream in = Files.newInputStream(file)) {
                                        out.add(Map.entry(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static List<URL> packRoots() throws IOException {
        List<URL> roots = new ArrayList<>();
        for (String pack : List.of(VANILLA_PACK, "data")) {
            roots.addAll(Collections.list(RegistryDataLoader.class.getClassLoader().getResources(pack)));
        }
        return roots;
    }

    private interface PathAction {
        void run(Path path) throws IOException;
    }

    private static void withPath(URL url, PathAction action) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                try (FileSystem fs = FileSystems.newFileSystem(url.toURI(), Map.of())) {
                    action.run(fs.getPath(url.getPath().substring(url.getPath().indexOf("!/") + 2)));
                }
            } else {
                action.run(Paths.get(url.toURI()));
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
