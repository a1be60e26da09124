/*
 * Fabric entry point that wires the mod into the game once, when the loader calls onInitialize. It
 * registers commands and companion storage, and the MCP lifecycle only in development
 * environments. It then registers the synced data-driven registries, the data components, the
 * items, blocks and other content, and the packet handling. Finally it hooks a handler that runs
 * after each server tick. On each player join it pushes quest and encyclopedia state from the
 * server's catch saved data and runs the tutorial join hook.
 */
package grill24.fishtastic.fabric;

import grill24.FishtasticRegistries;
import grill24.fishtastic.FishtasticBlockEntityTypes;
import grill24.fishtastic.FishtasticBlocks;
import grill24.fishtastic.FishtasticCreativeTabs;
import grill24.fishtastic.FishtasticDataComponents;
import grill24.fishtastic.FishtasticDispenseBehaviors;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.FishtasticMenuTypes;
import grill24.fishtastic.FishtasticParticleTypes;
import grill24.fishtastic.FishtasticSounds;
import grill24.fishtastic.architectury.fabric.FabricPacketRegistrar;
import grill24.fishtastic.companion.fabric.CompanionStorageImpl;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.data.ShopEntry;
import grill24.fishtastic.data.Temperament;
import grill24.fishtastic.env.DevEnvironmentCheck;
import grill24.fishtastic.fabric.command.CommandRegistrationFabric;
import grill24.fishtastic.fabric.mcp.McpLifecycleFabric;
import grill24.fishtastic.fishtank.CosmeticStructure;
import grill24.fishtastic.itemeffect.ItemEffect;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.FishtasticPackets;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.recipe.FishtasticRecipeSerializers;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.ServerTickHandler;
import grill24.fishtastic.tutorial.TutorialManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class FishtasticFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationFabric.register();
        // The call resolves through the platform Impl class, so on Fabric this follows
        // FabricLoader's development flag, and production installs never register the MCP
        // lifecycle hooks.
        if (DevEnvironmentCheck.isDevelopmentEnvironment()) {
            McpLifecycleFabric.register();
        }
        // Companion storage is registered straight after commands and before any registry or
        // content setup.
        CompanionStorageImpl.register();

        // Register dynamic registries
        DynamicRegistries.registerSynced(FishtasticRegistries.ITEM_EFFECT_REGISTRY_KEY, ItemEffect.CODEC);
        // Registering with a codec lets datapack entries under each key be decoded, and the synced
        // variant also sends those entries to connecting clients, which decode them with the same
        // codecs.
        DynamicRegistries.registerSynced(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, FishProfile.CODEC);
        DynamicRegistries.registerSynced(FishtasticRegistries.TEMPERAMENT_REGISTRY_KEY, Temperament.CODEC);
        DynamicRegistries.registerSynced(FishtasticRegistries.QUEST_REGISTRY_KEY, Quest.CODEC);
        DynamicRegistries.registerSynced(FishtasticRegistries.SHOP_ENTRY_REGISTRY_KEY, ShopEntry.CODEC);
        DynamicRegistries.registerSynced(FishtasticRegistries.FISH_ENCYCLOPEDIA_ENTRY_REGISTRY_KEY, FishEncyclopediaEntry.CODEC);
        DynamicRegistries.registerSynced(FishtasticRegistries.COSMETIC_STRUCTURE_REGISTRY_KEY, CosmeticStructure.CODEC);

        // Register Data Components
        FishtasticDataComponents.registerDataComponents();

        FishtasticItems.registerItems();
        FishtasticBlocks.registerBlocks();
        FishtasticBlockEntityTypes.registerBlockEntityTypes();
        FishtasticMenuTypes.registerMenuTypes();
        FishtasticCreativeTabs.registerCreativeTabs();
        FishtasticSounds.registerSounds();
        FishtasticParticleTypes.registerParticleTypes();
        FishtasticRecipeSerializers.registerRecipeSerializers();
        FishtasticDispenseBehaviors.registerDispenseBehaviors();

        // The server-side receiver is registered before FishtasticPackets.init runs, keeping that
        // order of packet setup.
        FabricPacketRegistrar.registerServerReceiver();
        FishtasticPackets.init();

        // Register tick handler
        ServerTickEvents.END_SERVER_TICK.register(ServerTickHandler::onServerTick);

        // Runs for each joining player: both sync packets read from the server-wide catch saved
        // data, and the tutorial hook runs after the quest and encyclopedia state has been sent.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            QuestSyncPacket.sendToPlayer(handler.getPlayer(), FishCatchSavedData.getOrCreate(server));
            FishEncyclopediaSyncPacket.sendToPlayer(handler.getPlayer(), FishCatchSavedData.getOrCreate(server));
            TutorialManager.onPlayerJoin(handler.getPlayer());
        });
    }
}
