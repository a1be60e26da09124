package grill24.fishtastic;

import grill24.FishtasticRegistries;
import grill24.fishtastic.architectury.forge.ForgePacketRegistrar;
import grill24.fishtastic.architectury.forge.ForgeRegistrationApi;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.network.FishtasticPackets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The game's start, once per test run: vanilla bootstrap, the mod's content registered the way its
 * Forge entry does it (one RegisterEvent per registry) and its packets, then tags and the datapack
 * registries loaded.
 */
public final class GameData {
    public static final Map<Identifier, String> LOAD_ERRORS = new LinkedHashMap<>();
    public static final RegistryAccess REGISTRIES = start();

    private GameData() {
    }

    private static RegistryAccess start() {
        Bootstrap.bootStrap();
        ForgeRegistrationApi api = ForgeRegistrationApi.INSTANCE;
        api.registerDuring(new RegisterEvent(Registries.DATA_COMPONENT_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE),
                FishtasticDataComponents::registerDataComponents);
        api.registerDuring(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK), FishtasticBlocks::registerBlocks);
        api.registerDuring(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM), () -> {
            FishtasticItems.registerItems();
            api.registerPendingBlockItems();
        });
        api.registerDuring(new RegisterEvent(Registries.PARTICLE_TYPE, BuiltInRegistries.PARTICLE_TYPE),
                FishtasticParticleTypes::registerParticleTypes);
        api.registerDuring(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE),
                FishtasticBlockEntityTypes::registerBlockEntityTypes);

        ForgePacketRegistrar.register();
        FishtasticPackets.init();
        ForgePacketRegistrar.installClientPlayer(() -> Minecraft.getInstance().player);

        RegistryDataLoader.loadTags(BuiltInRegistries.ITEM);
        MappedRegistry<Biome> biomes = RegistryDataLoader.load(Registries.BIOME, Biome.DIRECT_CODEC,
                RegistryAccess.of(List.of()), LOAD_ERRORS);
        RegistryDataLoader.loadTags(biomes);
        MappedRegistry<FishProfile> profiles = RegistryDataLoader.load(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY,
                FishProfile.CODEC, RegistryAccess.of(List.of(BuiltInRegistries.ITEM, biomes)), LOAD_ERRORS);
        MappedRegistry<Quest> quests = RegistryDataLoader.load(FishtasticRegistries.QUEST_REGISTRY_KEY, Quest.CODEC,
                RegistryAccess.of(List.of()), LOAD_ERRORS);
        return RegistryAccess.of(List.of(BuiltInRegistries.ITEM, biomes, profiles, quests));
    }
}
