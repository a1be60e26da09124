package grill24.fishtastic.client.compositemodel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Finds the blockstate file of every block in the loaded resource packs. */
public final class BlockstateModelScanner {
    private static final String FOLDER = "blockstates/";
    private static final String SUFFIX = ".json";

    private BlockstateModelScanner() {
    }

    /** Block id to the id of its blockstate file. */
    public static Map<Identifier, Identifier> buildRedirectMap(ResourceManager resources) {
        Map<Identifier, Identifier> map = new LinkedHashMap<>();
        // Lists every .json file under blockstates/ in every namespace.
        for (Identifier file : resources.listResources("blockstates", id -> id.getPath().endsWith(SUFFIX))) {
            String path = file.getPath();
            // Strips the folder and the suffix, so minecraft:blockstates/oak_log.json is keyed as
            // minecraft:oak_log.
            map.put(Identifier.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(FOLDER.length(), path.length() - SUFFIX.length())), file);
        }
        // Returns an unmodifiable copy. Map.copyOf does not keep the LinkedHashMap's order.
        return Map.copyOf(map);
    }
}
