// Stand-in for Forge's mod loading: finds the @Mod class, builds it, and posts the loading events in Forge's order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.biome.Biome;
import io.github.currenj.gelatinui.registration.menu.MenuRegistrationEvent;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRendererEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DataPackRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    /** Datapack entries that failed to load, by id, with why. */
    public static final Map<Identifier, String> LOAD_ERRORS = new LinkedHashMap<>();
    /** The HUD layers the mod added. */
    public static final ForgeLayeredDraw HUD = new ForgeLayeredDraw();
    /** The key mappings the mod registered. */
    public static final List<net.minecraft.client.KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static RegistryAccess registries;

    private ModLoader() {
    }

    /** Loads the mod once: its registries, datapack registries and client registrations; returns the registries. */
    public static synchronized RegistryAccess load() {
        if (registries != null) {
            return registries;
        }
        Bootstrap.bootStrap();
        construct(findModClass());
        // Gelatin UI, a mod of its own, asks the mods for their menus once they are built.
        MenuRegistrationEvent.post();
        BusGroup mod = FMLJavaModLoadingContext.get().getModBusGroup();
        List<Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>>> order = List.of(
                Map.entry(Registries.DATA_COMPONENT_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE),
                Map.entry(Registries.BLOCK, BuiltInRegistries.BLOCK),
                Map.entry(Registries.ITEM, BuiltInRegistries.ITEM),
                Map.entry(Registries.PARTICLE_TYPE, BuiltInRegistries.PARTICLE_TYPE),
                Map.entry(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE),
                Map.entry(Registries.MENU, BuiltInRegistries.MENU));
        // Only these six registries get a RegisterEvent, in this fixed order; Forge posts one for
        // every registry.
        for (Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>> entry : order) {
            RegisterEvent.getBus(mod).post(new RegisterEvent(entry.getKey(), entry.getValue()));
        }
        RegistryDataLoader.loadTags(BuiltInRegistries.ITEM);

        List<Registry<?>> loaded = new ArrayList<>(List.of(BuiltInRegistries.ITEM));
        // Only biomes, jukebox songs and the registries that listeners add to NewRegistry are
        // loaded from data; the game loads every datapack registry.
        MappedRegistry<Biome> biomes = RegistryDataLoader.load(Registries.BIOME, Biome.DIRECT_CODEC,
                RegistryAccess.of(List.of()), LOAD_ERRORS);
        RegistryDataLoader.loadTags(biomes);
        loaded.add(biomes);
        loaded.add(RegistryDataLoader.load(Registries.JUKEBOX_SONG, JukeboxSong.DIRECT_CODEC, RegistryAccess.of(List.of()),
                LOAD_ERRORS));
        DataPackRegistryEvent.NewRegistry datapack = DataPackRegistryEvent.NewRegistry.BUS.post(new DataPackRegistryEvent.NewRegistry());
        for (DataPackRegistryEvent.NewRegistry.DataPackRegistryData<?> data : datapack.getRegistries()) {
            loaded.add(loadRegistry(data, RegistryAccess.of(loaded)));
        }
        registries = RegistryAccess.of(loaded);

        // The stand-in game is always a client (FMLEnvironment.dist): the client registrations, then the setups.
        Minecraft mc = Minecraft.getInstance();
        RegisterColorHandlersEvent.Block.BUS.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        KEY_MAPPINGS.addAll(RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent()).getKeyMappings());
        EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderersEvent.AddLayers.BUS.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher()));
        // The providers recorded here are dropped; Forge has them registered with the particle
        // engine.
        RegisterParticleProvidersEvent.BUS.post(new RegisterParticleProvidersEvent());
        RegisterClientTooltipComponentFactoriesEvent.BUS.post(new RegisterClientTooltipComponentFactoriesEvent());
        List<PreparableReloadListener> reload = RegisterClientReloadListenersEvent.BUS
                .post(new RegisterClientReloadListenersEvent()).getListeners();
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(HUD));
        RegisterPictureInPictureRendererEvent.BUS.post(new RegisterPictureInPictureRendererEvent(
                new MultiBufferSource.BufferSource()));
        FMLCommonSetupEvent.getBus(mod).post(new FMLCommonSetupEvent());
        FMLClientSetupEvent.getBus(mod).post(new FMLClientSetupEvent());
        reloadResources(reload);
        return registries;
    }

    /** Loads a datapack registry and its tags. */
    private static <T> Registry<T> loadRegistry(DataPackRegistryEvent.NewRegistry.DataPackRegistryData<T> data,
                                               RegistryAccess dependencies) {
        MappedRegistry<T> registry = RegistryDataLoader.load(data.key(), data.codec(), dependencies, LOAD_ERRORS);
        RegistryDataLoader.loadTags(registry);
        return registry;
    }

    /** Runs the client reload listeners over the loaded packs (the stand-in loads no resource packs), then bakes. */
    private static void reloadResources(List<PreparableReloadListener> listeners) {
        PreparableReloadListener.SharedState shared = new PreparableReloadListener.SharedState((path, filter) -> Set.of());
        PreparableReloadListener.PreparationBarrier barrier = java.util.concurrent.CompletableFuture::completedFuture;
        for (PreparableReloadListener listener : listeners) {
            // Each listener runs to completion on the calling thread before the next one starts;
            // the game runs them together on worker executors and waits at the barrier.
            listener.reload(shared, Runnable::run, barrier, Runnable::run).join();
        }
        ResolvedModel missing = new ResolvedModel() {
            @Override
            public TextureSlots getTopTextureSlots() {
                return new TextureSlots(Map.of());
            }

            @Override
            public String debugName() {
                return "missing";
            }
        };
        // Nothing is baked: the bakery gets no models and a placeholder missing model.
        ModelEvent.BakingCompleted.BUS.post(new ModelEvent.BakingCompleted(new ModelBakery(Map.of(), missing,
                id -> new TextureAtlasSprite(id.atlasLocation(), id.texture()))));
    }

    private static void construct(Class<?> modClass) {
        try {
            // Only a no-argument constructor is tried; Forge can also pass the loading context to
            // a mod constructor that takes it.
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Couldn't build the mod " + modClass.getName(), e);
        }
    }

    /** The class annotated @Mod, found in the class-path folder or jar that holds META-INF/mods.toml. */
    private static Class<?> findModClass() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the class path");
        }
        try {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                // The first @Mod class in walk order is taken, whatever its id; Forge loads each
                // @Mod class whose id is listed in mods.toml.
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    if (hasModAnnotation(file)) {
                        String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                        return Class.forName(name.substring(0, name.length() - ".class".length()), true, loader);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No @Mod class");
    }

    private static boolean hasModAnnotation(Path classFile) throws IOException {
        boolean[] found = {false};
        try (InputStream in = Files.newInputStream(classFile)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    found[0] |= descriptor.equals("Lnet/minecraftforge/fml/common/Mod;");
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return found[0];
    }
}
