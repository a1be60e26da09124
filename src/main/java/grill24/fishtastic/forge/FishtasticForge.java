/*
 * Boots the mod on Forge by wiring every listener in the constructor, which Forge calls when it
 * loads the mod. Content registries are filled lazily: one RegisterEvent listener checks which
 * registry is firing and hands the matching content routine to the shared registration API, so
 * each routine runs only while its own event is live. Datapack-driven registries are declared with
 * their codecs, and game-bus listeners push quest, encyclopedia, tutorial and companion state to
 * players on datapack reloads and logins, run the per-tick server handler and add the commands.
 * Packet channels and config are set up next, then client-only initialisation runs on the physical
 * client.
 */
package grill24.fishtastic.forge;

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
import grill24.fishtastic.architectury.forge.ForgePacketRegistrar;
import grill24.fishtastic.architectury.forge.ForgeRegistrationApi;
import grill24.fishtastic.command.FishtasticCommand;
import grill24.fishtastic.compat.GelatinMenusCompat;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.data.ShopEntry;
import grill24.fishtastic.data.Temperament;
import grill24.fishtastic.fishtank.CosmeticStructure;
import grill24.fishtastic.itemeffect.ItemEffect;
import grill24.fishtastic.network.CompanionPartySyncPacket;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.FishtasticPackets;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.recipe.FishtasticRecipeSerializers;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.ServerTickHandler;
import grill24.fishtastic.tutorial.TutorialManager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge finds and instantiates this class by this mod id.
 */
@Mod("fishtastic")
public final class FishtasticForge {

    public FishtasticForge() {
        // The mod bus group carries lifecycle and registry events; the static BUS fields used
        // further down are the game-wide event buses.
        BusGroup modBusGroup = FMLJavaModLoadingContext.get().getModBusGroup();

        // Register compat modules before any content registration
        GelatinMenusCompat.init();

        // ── Registration ──────────────────────────────────────────────────────────
        // Each registry is populated during its own RegisterEvent through the
        // Forge registration API.
        ForgeRegistrationApi api = ForgeRegistrationApi.INSTANCE;

        // A single listener receives the RegisterEvent of every registry; keys not matched below
        // fall through and register nothing from this mod.
        RegisterEvent.getBus(modBusGroup).addListener(event -> {
            ResourceKey<? extends Registry<?>> key = event.getRegistryKey();

            if (key.equals(Registries.DATA_COMPONENT_TYPE)) {
                api.registerDuring(event, FishtasticDataComponents::registerDataComponents);
            } else if (key.equals(Registries.SOUND_EVENT)) {
                api.registerDuring(event, FishtasticSounds::registerSounds);
            } else if (key.equals(Registries.BLOCK)) {
                api.registerDuring(event, FishtasticBlocks::registerBlocks);
            } else if (key.equals(Registries.ITEM)) {
                // Pending block items are flushed inside the item event, after the mod's own
                // items, because item registration only works while this event is live.
                api.registerDuring(event, () -> {
                    FishtasticItems.registerItems();
                    // Also register any pending block items while the item event is live.
                    api.registerPendingBlockItems();
                });
            } else if (key.equals(Registries.PARTICLE_TYPE)) {
                api.registerDuring(event, FishtasticParticleTypes::registerParticleTypes);
            } else if (key.equals(Registries.BLOCK_ENTITY_TYPE)) {
                api.registerDuring(event, FishtasticBlockEntityTypes::registerBlockEntityTypes);
            } else if (key.equals(Registries.MENU)) {
                api.registerDuring(event, FishtasticMenuTypes::registerMenuTypes);
            } else if (key.equals(Registries.RECIPE_SERIALIZER)) {
                api.registerDuring(event, FishtasticRecipeSerializers::registerRecipeSerializers);
            } else if (key.equals(Registries.CREATIVE_MODE_TAB)) {
                api.registerDuring(event, FishtasticCreativeTabs::registerCreativeTabs);
            }
        });

        // ── Common setup ──────────────────────────────────────────────────────────
        FMLCommonSetupEvent.getBus(modBusGroup).addListener(event -> {
            // enqueueWork defers dispenser behaviour registration to the main thread, since common
            // setup listeners may run in parallel with those of other mods.
            event.enqueueWork(FishtasticDispenseBehaviors::registerDispenseBehaviors);
        });

        // ── Datapack registries ───────────────────────────────────────────────────
        DataPackRegistryEvent.NewRegistry.BUS.addListener(event -> {
            // Each registry passes the same codec twice, once for loading from datapacks and once
            // as the network codec, so entries are synced to clients in full.
            event.dataPackRegistry(FishtasticRegistries.ITEM_EFFECT_REGISTRY_KEY, ItemEffect.CODEC, ItemEffect.CODEC);
            event.dataPackRegistry(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, FishProfile.CODEC, FishProfile.CODEC);
            event.dataPackRegistry(FishtasticRegistries.TEMPERAMENT_REGISTRY_KEY, Temperament.CODEC, Temperament.CODEC);
            event.dataPackRegistry(FishtasticRegistries.QUEST_REGISTRY_KEY, Quest.CODEC, Quest.CODEC);
            event.dataPackRegistry(FishtasticRegistries.SHOP_ENTRY_REGISTRY_KEY, ShopEntry.CODEC, ShopEntry.CODEC);
            event.dataPackRegistry(FishtasticRegistries.FISH_ENCYCLOPEDIA_ENTRY_REGISTRY_KEY, FishEncyclopediaEntry.CODEC, FishEncyclopediaEntry.CODEC);
            event.dataPackRegistry(FishtasticRegistries.COSMETIC_STRUCTURE_REGISTRY_KEY, CosmeticStructure.CODEC, CosmeticStructure.CODEC);
        });

        // ── Quest datapack sync ───────────────────────────────────────────────────
        OnDatapackSyncEvent.BUS.addListener(event -> {
            // A non-null player marks a sync for one joining player, whose quests the login
            // listener below already sends; only full reloads, with a null player, resend to
            // everyone here.
            if (event.getPlayer() != null) return;
            // The saved data is fetched once and shared by every recipient of the reload.
            var savedData = FishCatchSavedData.getOrCreate(event.getPlayerList().getServer());
            for (ServerPlayer player : event.getPlayers()) {
                QuestSyncPacket.sendToPlayer(player, savedData);
            }
        });

        // ── Player login → quest + fish encyclopedia + tutorial + companion sync ──
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            // Only server-side player entities are handled; any other player instance is skipped.
            if (event.getEntity() instanceof ServerPlayer player) {
                // Both packets are built from the fish-catch saved data of the player's server,
                // looked up separately for each.
                QuestSyncPacket.sendToPlayer(player, FishCatchSavedData.getOrCreate(player.level().getServer()));
                FishEncyclopediaSyncPacket.sendToPlayer(player, FishCatchSavedData.getOrCreate(player.level().getServer()));
                TutorialManager.onPlayerJoin(player);
                CompanionPartySyncPacket.onPlayerJoin(player);
            }
        });

        // ── Server tick handler ───────────────────────────────────────────────────
        TickEvent.ServerTickEvent.Post.BUS.addListener(event ->
                ServerTickHandler.onServerTick(event.server()));

        // ── Commands ──────────────────────────────────────────────────────────────
        RegisterCommandsEvent.BUS.addListener(event ->
                FishtasticCommand.register(event.getDispatcher()));

        // ── Packets and config ────────────────────────────────────────────────────
        ForgePacketRegistrar.register();
        FishtasticPackets.init();
        FishtasticConfig.register();

        // Client-only Forge init
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The dist check keeps client-only classes from loading on a dedicated server, where
            // they could not be resolved.
            FishtasticForgeClient.init();
        }
    }
}
