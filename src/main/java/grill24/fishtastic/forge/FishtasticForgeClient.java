/*
 * Client-side setup for the mod on Forge. init adds listeners to Forge event buses for item
 * models, block tints, menus, renderers, particles, key mappings, tooltips, HUD layers, screen
 * overlays, session resets and reloads, then registers the packet handlers. clientTick drives
 * per-tick client work, including an optional self-test that is looked up by reflection and cached
 * in the two static fields. When model baking completes, the tank model is baked through
 * ForgeModelBaker, which reads private fields of the model bakery. The result is then written into
 * the block-state model map on the client thread. Each listener added in init only reacts to
 * events fired after init has run.
 */
package grill24.fishtastic.forge;

import com.mojang.datafixers.util.Either;

import grill24.fishsim.core.FlockEngine;
import grill24.fishtastic.FishtasticBlockEntityTypes;
import grill24.fishtastic.FishtasticBlocks;
import grill24.fishtastic.FishtasticParticleTypes;
import grill24.fishtastic.architectury.forge.ForgePacketRegistrar;
import grill24.fishtastic.client.ClientSettingApplier;
import grill24.fishtastic.client.CompanionBondInput;
import grill24.fishtastic.client.CompanionClientState;
import grill24.fishtastic.client.CompanionTutorialClientHandler;
import grill24.fishtastic.client.CosmeticCaptureClientState;
import grill24.fishtastic.client.CosmeticPlacementPreview;
import grill24.fishtastic.client.CosmeticTransformLoader;
import grill24.fishtastic.client.ElectricFishOrganizerScreen;
import grill24.fishtastic.client.EncyclopediaTutorialClientHandler;
import grill24.fishtastic.client.FishEncyclopediaClientCache;
import grill24.fishtastic.client.FishSchoolClientRuntime;
import grill24.fishtastic.client.FishTankAssemblyScreen;
import grill24.fishtastic.client.FishTankBrowserScreen;
import grill24.fishtastic.client.FishtasticClientSetup;
import grill24.fishtastic.client.FishtasticKeyBinds;
import grill24.fishtastic.client.QuestClientCache;
import grill24.fishtastic.client.QuestProgressNotificationManager;
import grill24.fishtastic.client.TankCosmeticTooltip;
import grill24.fishtastic.client.TutorialClientHandler;
import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.client.companion.ClientCompanions;
import grill24.fishtastic.client.companion.ClientCompanionsDev;
import grill24.fishtastic.client.companion.CompanionPerchLayer;
import grill24.fishtastic.client.companions.CompanionInventoryButton;
import grill24.fishtastic.client.companions.CompanionPortraitPip;
import grill24.fishtastic.client.particle.LavaBubbleParticle;
import grill24.fishtastic.client.particle.LavaSplashParticle;
import grill24.fishtastic.client.particle.LavaWakeParticle;
import grill24.fishtastic.client.particle.MiniCampfireSmokeParticle;
import grill24.fishtastic.client.particle.MiniFlameParticle;
import grill24.fishtastic.client.particle.MiniSmokeParticle;
import grill24.fishtastic.client.particle.TankBubbleParticle;
import grill24.fishtastic.client.particle.TankBubblePopParticle;
import grill24.fishtastic.client.particle.TankMicroBubbleParticle;
import grill24.fishtastic.client.renderer.FishPileBlockEntityRenderer;
import grill24.fishtastic.client.renderer.FishTankBlockEntityRenderer;
import grill24.fishtastic.client.tooltip.ClientFishTankMaterialsTooltip;
import grill24.fishtastic.client.tooltip.ClientRodGearTooltip;
import grill24.fishtastic.client.tooltip.FishTankMaterialsTooltip;
import grill24.fishtastic.client.tooltip.RodGearTooltip;
import grill24.fishtastic.client.util.ClientTankFlocks;
import grill24.fishtastic.client.util.ClientTickHandler;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.compat.GelatinScreensCompat;
import grill24.fishtastic.env.DevEnvironmentCheck;
import grill24.fishtastic.fishtank.CosmeticObstacles;
import grill24.fishtastic.forge.fishtank.BlockstateModelReloadListener;
import grill24.fishtastic.forge.fishtank.FishTankBakedModel;
import grill24.fishtastic.forge.fishtank.FishTankCosmeticTints;
import grill24.fishtastic.forge.fishtank.FishTankItemModel;
import grill24.fishtastic.forge.fishtank.FishTankModelResources;
import grill24.fishtastic.itemeffect.ItemEffectManager;
import grill24.fishtastic.network.ClientSettingSyncPacket;
import grill24.fishtastic.network.CompanionFeedbackPacket;
import grill24.fishtastic.network.CompanionScenePacket;
import grill24.fishtastic.network.CompanionTutorialSyncPacket;
import grill24.fishtastic.network.CosmeticCaptureSyncPacket;
import grill24.fishtastic.network.EncyclopediaTutorialSyncPacket;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.network.ReactionBoostSyncPacket;
import grill24.fishtastic.network.TutorialSyncPacket;
import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.Ids;
import grill24.fishtastic.util.ItemActivationAnimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRendererEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Vector3fc;

public final class FishtasticForgeClient
{
    /**
     * Cached handle to the self-test tick method. It is resolved on the first call to
     * tickRenderSelfTest and reused on every later tick.
     */
    private static Method renderSelfTestTick;
    /**
     * Set once the self-test class cannot be found, so later ticks return at once instead of
     * calling Class.forName again every tick.
     */
    private static boolean renderSelfTestMissing;

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private FishtasticForgeClient()
    {
    }

    /**
     * Each lambda registered here runs only when its event fires, so nothing inside them executes
     * during init itself. Packet handlers are wired last, through registerClientHandlers.
     */
    public static void init()
    {
        FishtasticClientSetup.registerItemModelTypes();
        FishTankItemModel.register();
        // The tint sources from FishTankCosmeticTints apply only to the fish tank block.
        RegisterColorHandlersEvent.Block.BUS.addListener(event ->
            event.register(
                FishTankCosmeticTints.sources(),
                FishtasticBlocks.FISH_TANK.value()
            )
        );
        // The supplier is evaluated each time it is needed, so it yields the current local player
        // rather than one captured at init; it is null before a world is joined.
        ForgePacketRegistrar.installClientPlayer(() -> Minecraft.getInstance().player);
        GelatinScreensCompat.init();
        QuestProgressNotificationManager.getInstance().install();

        ModelEvent.BakingCompleted.BUS.addListener(FishtasticForgeClient::bakingCompleted);
        RegisterPictureInPictureRendererEvent.BUS.addListener(event -> {
            // The renderer is registered with the event before markRegistered is called, so the
            // flag is set only after the event has received it.
            event.register(CompanionPortraitPip.getOrCreate(event.getBufferSource()));
            CompanionPortraitPip.markRegistered();
        });
        // Fires after the vanilla client tick each tick and hands the Minecraft singleton to
        // clientTick.
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> clientTick(Minecraft.getInstance()));

        // ---- MenuScreens registrations (mod bus group via FML client setup) ----
        BusGroup modBus = FMLJavaModLoadingContext.get().getModBusGroup();
        // enqueueWork defers the three MenuScreens registrations to the main thread, since the
        // setup event itself is dispatched off that thread.
        FMLClientSetupEvent.getBus(modBus).addListener(event -> event.enqueueWork(() -> {
            MenuScreens.register(FishtasticClientSetup.fishTankAssemblyMenuType(), FishTankAssemblyScreen::new);
            MenuScreens.register(FishtasticClientSetup.electricFishOrganizerMenuType(), ElectricFishOrganizerScreen::new);
            MenuScreens.register(FishtasticClientSetup.fishTankBrowserMenuType(), FishTankBrowserScreen::new);
        }));

        // The renderer constructors are passed as factories; the event calls them later with its
        // renderer context.
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            event.registerBlockEntityRenderer(FishtasticBlockEntityTypes.FISH_TANK.value(), FishTankBlockEntityRenderer::new);
            event.registerBlockEntityRenderer(FishtasticBlockEntityTypes.FISH_PILE.value(), FishPileBlockEntityRenderer::new);
        });

        // Binds eleven particle types to providers that receive their sprite sets. The three
        // micro-bubble sizes share TankMicroBubbleParticle but use separate provider classes.
        RegisterParticleProvidersEvent.BUS.addListener(event -> {
            event.registerSpriteSet(FishtasticParticleTypes.TANK_BUBBLE.value(), TankBubbleParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.TINY_BUBBLE.value(), TankMicroBubbleParticle.TinyProvider::new);
            event.registerSpriteSet(FishtasticParticleTypes.SMALL_BUBBLE.value(), TankMicroBubbleParticle.SmallProvider::new);
            event.registerSpriteSet(FishtasticParticleTypes.MEDIUM_BUBBLE.value(), TankMicroBubbleParticle.MediumProvider::new);
            event.registerSpriteSet(FishtasticParticleTypes.TANK_BUBBLE_POP.value(), TankBubblePopParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.MINI_SMOKE.value(), MiniSmokeParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.MINI_FLAME.value(), MiniFlameParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.MINI_CAMPFIRE_SMOKE.value(), MiniCampfireSmokeParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.LAVA_WAKE.value(), LavaWakeParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.LAVA_BUBBLE.value(), LavaBubbleParticle.Provider::new);
            event.registerSpriteSet(FishtasticParticleTypes.LAVA_SPLASH.value(), LavaSplashParticle.Provider::new);
        });

        RegisterKeyMappingsEvent.BUS.addListener(event -> {
            // init must come first so that the five key mappings exist when they are handed to
            // event.register.
            FishtasticKeyBinds.init();
            event.register(FishtasticKeyBinds.fishingMinigameImpulse);
            event.register(FishtasticKeyBinds.openQuestLog);
            event.register(FishtasticKeyBinds.openFishEncyclopedia);
            event.register(FishtasticKeyBinds.openLeaderboards);
            event.register(FishtasticKeyBinds.bondCompanion);
        });

        // Maps each tooltip data record to its client renderer by copying the record's fields
        // positionally into the renderer's constructor.
        RegisterClientTooltipComponentFactoriesEvent.BUS.addListener(event -> {
            event.register(RodGearTooltip.class, tooltip ->
                new ClientRodGearTooltip(tooltip.bait(), tooltip.hook(), tooltip.charm()));
            event.register(FishTankMaterialsTooltip.class, tooltip ->
                new ClientFishTankMaterialsTooltip(tooltip.frame(), tooltip.glass(), tooltip.sand()));
        });
        // Adds three HUD layers in this order: breach, tutorial, minigame. Each one derives a
        // partial tick from the delta tracker before drawing.
        AddGuiOverlayLayersEvent.BUS.addListener(event -> {
            event.getLayeredDraw().add(
                Ids.of("fishtastic", "legendary_breach_hud"),
                (graphics, deltaTracker) -> FishSchoolClientRuntime.renderHud(
                    graphics,
                    deltaTracker.getGameTimeDeltaPartialTick(false)
                )
            );
            event.getLayeredDraw().add(
                Ids.of("fishtastic", "tutorial_hud"),
                (graphics, deltaTracker) -> {
                    // One partial tick value is shared by both tutorial renderers in this layer.
                    float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
                    TutorialClientHandler.render(graphics, partialTick);
                    CompanionTutorialClientHandler.renderHud(graphics, partialTick);
                }
            );
            event.getLayeredDraw().add(
                Ids.of("fishtastic", "minigame_hud"),
                (graphics, deltaTracker) -> {
                    float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
                    Minecraft mc = Minecraft.getInstance();

                    // gameRenderer is checked for null before the cast. The cast throws
                    // ClassCastException if the renderer does not implement
                    // IGameRendererExtension.
                    if (mc.gameRenderer != null)
                    {
                        ItemActivationAnimation anim = ((IGameRendererExtension) mc.gameRenderer)
                            .fishtastic$getActiveAnimation();
                        // The animation draws only when one exists and reports itself active;
                        // otherwise the layer goes straight to the dev HUD and notifications.
                        if (anim != null && anim.isActive())
                        {
                            anim.render(mc, graphics, partialTick);
                        }
                    }

                    // These draw after the activation animation, so they appear above it within
                    // this layer.
                    ClientCompanionsDev.renderHud(graphics, partialTick);
                    QuestProgressNotificationManager.getInstance().render(graphics, partialTick);
                }
            );
        });

        ScreenEvent.Render.Post.BUS.addListener(event -> {
            // Runs after every screen render. The three tutorial overlays draw on any screen,
            // while the companion button needs a container screen for its position.
            TutorialClientHandler.renderScreenOverlay(event.getGuiGraphics(), event.getPartialTick());
            EncyclopediaTutorialClientHandler.render(event.getGuiGraphics(), event.getPartialTick());
            CompanionTutorialClientHandler.render(event.getGuiGraphics(), event.getPartialTick());
            if (event.getScreen() instanceof AbstractContainerScreen<?> inventory) {
                // The button is positioned relative to the container's left and top edges, so it
                // follows the GUI as it moves.
                CompanionInventoryButton.render(inventory, event.getGuiGraphics(), inventory.getGuiLeft(),
                        inventory.getGuiTop(), event.getMouseX(), event.getMouseY());
            }
        });
        // Perched companions ride on the player model, as a layer of each player renderer.
        EntityRenderersEvent.AddLayers.BUS.addListener(event -> {
            // Loops over every PlayerModelType so each skin variant's renderer gets its own layer,
            // built around that same renderer.
            for (PlayerModelType type : PlayerModelType.values()) {
                event.getPlayerSkin(type).addLayer(new CompanionPerchLayer(event.getPlayerSkin(type)));
            }
        });
        // The press is cancelled only when the screen is a container and click reports that it
        // handled it. Because of the && short-circuit, click is never called on other screens.
        ScreenEvent.MouseButtonPressed.Pre.BUS.addListener(event -> event.setCanceled(
                event.getScreen() instanceof AbstractContainerScreen<?> inventory && CompanionInventoryButton.click(
                        inventory, inventory.getGuiLeft(), inventory.getGuiTop(), event.getMouseX(), event.getMouseY(),
                        event.getButton())));
        ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(event -> {
            // Clears the item effect cache, tank flocks and ambient fish on login, so nothing
            // carries over from an earlier session.
            ItemEffectManager.clearCache();
            ClientTankFlocks.clear();
            ClientAmbientFish.clear();
        });
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> {
            // Resets every per-session client cache on logout. Tank flocks and ambient fish are
            // cleared on both login and logout.
            QuestClientCache.reset();
            TutorialClientHandler.reset();
            EncyclopediaTutorialClientHandler.reset();
            CompanionTutorialClientHandler.reset();
            CompanionClientState.reset();
            FishEncyclopediaClientCache.reset();
            CosmeticCaptureClientState.reset();
            ClientTankFlocks.clear();
            ClientAmbientFish.clear();
            CompanionPartyClientCache.reset();
        });
        TagsUpdatedEvent.BUS.addListener(event -> {
            // Only tags received in a packet from the server trigger this. Tag loads caused by
            // server-side data are ignored.
            if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED)
            {
                ItemEffectManager.clearCache();
                CosmeticObstacles.clearCache();
                ClientAmbientFish.invalidate();
            }
        });
        RegisterClientReloadListenersEvent.BUS.addListener(event -> {
            event.registerReloadListener(CosmeticTransformLoader.INSTANCE);
            event.registerReloadListener(BlockstateModelReloadListener.INSTANCE);
            // The third listener queues the invalidate onto the client thread through
            // Minecraft.execute instead of running it on the reload call.
            event.registerReloadListener((ResourceManagerReloadListener) resourceManager ->
                Minecraft.getInstance().execute(ClientAmbientFish::invalidate)
            );
        });
        RenderTooltipEvent.GatherComponents.BUS.addListener(event -> {
            if (!TankCosmeticTooltip.isEligible(event.getItemStack()))
            {
                return;
            }
            // Index 1 places the line directly after the first element, the item name. An empty
            // element list would make this insert throw.
            event.getTooltipElements().add(1, Either.left(Component.translatable("tooltip.fishtastic.tank_cosmetic")
                .withStyle(ChatFormatting.GRAY)));
        });
        RenderTooltipEvent.GatherComponents.BUS.addListener(event -> {
            if (CompanionBondInput.eligible(event.getItemStack()))
            {
                // Unlike the cosmetic line, the bond hint is appended at the end of the tooltip.
                event.getTooltipElements().add(Either.left(CompanionBondInput.hint(event.getItemStack())));
            }
        });

        registerClientHandlers();
    }

    /**
     * The self-test and the ambient fish tick every client tick, even while paused or with no
     * level loaded. Everything else runs only with a level present and the game not paused.
     */
    private static void clientTick(Minecraft mc)
    {
        // Boolean.getBoolean reads the system property fishtastic.selftest and is true only when
        // that property equals "true", ignoring case.
        if (DevEnvironmentCheck.isDevelopmentEnvironment() || Boolean.getBoolean("fishtastic.selftest"))
        {
            tickRenderSelfTest(mc);
        }
        ClientAmbientFish.tick();
        if (mc.level != null && !mc.isPaused())
        {
            // A step of 1 is passed because this runs once per client tick.
            ClientTickHandler.tick(1f);
            ClientTankFlocks.tickAll();
            ClientCompanions.tick();
            TutorialClientHandler.tick();
            FishtasticKeyBinds.handleKeyPress(mc);
            if (mc.screen instanceof AbstractContainerScreen<?> screen)
            {
                // Passes the slot under the mouse, which may be null, and whether the cursor is
                // holding nothing.
                CompanionBondInput.tick(screen, screen.getSlotUnderMouse(), screen.getMenu().getCarried().isEmpty());
            }
            QuestProgressNotificationManager.getInstance().tick();
            CosmeticCaptureClientState.tickGizmos();
            CosmeticPlacementPreview.tickGizmos();
        }
    }

    /**
     * Lazily resolves the self-test and runs it. It has three outcomes: missing class (silently
     * stop for good), changed signature (throw), or present (invoke every call).
     */
    private static void tickRenderSelfTest(Minecraft mc)
    {
        if (renderSelfTestMissing)
        {
            return;
        }
        if (renderSelfTestTick == null)
        {
            try
            {
                // Looked up by name, so this class has no compile-time dependency on the
                // self-test. The method must be a static tick(Minecraft, String), because it is
                // later invoked with a null receiver.
                renderSelfTestTick = Class.forName("grill24.fishtastic.client.selftest.RenderSelfTest").getMethod(
                    "tick",
                    Minecraft.class,
                    String.class
                );
            }
            catch (ClassNotFoundException ignored)
            {
                // A missing class is treated as normal. The flag makes every later call return at
                // the first check.
                renderSelfTestMissing = true;
                return;
            }
            catch (NoSuchMethodException exception)
            {
                // A class that is present without a matching method is an error, thrown out of the
                // client tick.
                throw new IllegalStateException("RenderSelfTest.tick signature changed", exception);
            }
        }
        try
        {
            // Passes "forge" as the string argument. An exception thrown inside tick arrives as
            // InvocationTargetException, a ReflectiveOperationException, and is rethrown wrapped.
            renderSelfTestTick.invoke(null, mc, "forge");
        }
        catch (ReflectiveOperationException exception)
        {
            throw new RuntimeException("RenderSelfTest failed", exception);
        }
    }

    /**
     * Registers a client-side handler for each sync packet type. Most handlers unpack the packet
     * into a client cache or state holder; the reaction boost handler writes into the flock engine
     * instead.
     */
    public static void registerClientHandlers()
    {
        // The thirteen packet fields are passed positionally, so their order must match the
        // parameter order of QuestClientCache.update.
        QuestSyncPacket.registerClientHandler(packet -> QuestClientCache.update(
            packet.questProgress(),
            packet.tokenBalance(),
            packet.triggeringItems(),
            packet.purchaseCounts(),
            packet.cleanupGoal(),
            packet.serverGameTime(),
            packet.baitDepletedItem(),
            packet.firstCatchItems(),
            packet.shopRefreshCount(),
            packet.shopRefreshNonce(),
            packet.freeShopRerollAvailable(),
            packet.unlockedCompanions(),
            packet.newlyUnlockedCompanions()));
        TutorialSyncPacket.registerClientHandler(TutorialClientHandler.PACKET_HANDLER);
        EncyclopediaTutorialSyncPacket.registerClientHandler(EncyclopediaTutorialClientHandler.PACKET_HANDLER);
        CompanionTutorialSyncPacket.registerClientHandler(CompanionTutorialClientHandler.PACKET_HANDLER);
        CompanionFeedbackPacket.registerClientHandler(CompanionClientState.PACKET_HANDLER);
        // The scene, both participants with their slots, and the start time go to ClientCompanions
        // as separate arguments.
        CompanionScenePacket.registerClientHandler(packet -> ClientCompanions.onScenePacket(
            packet.scene(), packet.first(), packet.firstSlot(), packet.second(), packet.secondSlot(), packet.startTime()));
        FishEncyclopediaSyncPacket.registerClientHandler(packet -> FishEncyclopediaClientCache.update(packet));
        CosmeticCaptureSyncPacket.registerClientHandler(CosmeticCaptureClientState::apply);
        ClientSettingSyncPacket.registerClientHandler(ClientSettingApplier::apply);
        // The boost value goes straight into FlockEngine's static trigger-rate setting, so it
        // affects every flock on the client.
        ReactionBoostSyncPacket.registerClientHandler(packet -> FlockEngine.setTriggerRateBoost(packet.boost()));
    }

    /**
     * Baking happens on the thread that fires the event. Installing the model is queued through
     * execute, so the block-state map is changed on the client thread.
     */
    private static void bakingCompleted(ModelEvent.BakingCompleted event)
    {
        FishTankBakedModel tankModel = FishTankModelResources.bake(ForgeModelBaker.of(event.getModelBakery()));
        Minecraft.getInstance().execute(() -> installBlockModel(tankModel));
    }

    private static void installBlockModel(FishTankBakedModel tankModel)
    {
        // The private modelByState map of the current BlockStateModelSet is read by reflection. If
        // that field is renamed, an IllegalStateException is thrown.
        BlockStateModelSet modelSet = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        try
        {
            Field field = BlockStateModelSet.class.getDeclaredField("modelByState");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<BlockState, BlockStateModel> models = (Map<BlockState, BlockStateModel>) field.get(modelSet);
            // Every possible fish tank state is mapped to the same baked model, replacing whatever
            // vanilla baking put there. A tank with N property combinations therefore gets N
            // entries pointing at one model object.
            for (BlockState state : FishtasticBlocks.FISH_TANK.value().getStateDefinition().getPossibleStates())
            {
                models.put(state, tankModel);
            }
        }
        catch (ReflectiveOperationException exception)
        {
            throw new IllegalStateException("Could not install the Forge fish tank model", exception);
        }
    }

    /**
     * Implements ModelBaker on top of three private parts of the Forge model bakery: the resolved
     * models, the missing model and the sprite getter. This lets FishTankModelResources.bake run
     * after normal baking has completed.
     */
    private static final class ForgeModelBaker implements ModelBaker
    {
        private final Map<Identifier, ResolvedModel> models;
        private final ResolvedModel missing;
        private final MaterialBaker materials;

        private ForgeModelBaker(Map<Identifier, ResolvedModel> models, ResolvedModel missing, SpriteGetter sprites)
        {
            this.models = models;
            this.missing = missing;
            // Every material is resolved against the block atlas, keeping the material's
            // forceTranslucent flag.
            this.materials = new MaterialBaker() {
                @Override
                public Material.Baked get(Material material, ModelDebugName debugName)
                {
                    return new Material.Baked(sprites.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, material.sprite())), material.forceTranslucent());
                }

                @Override
                public Material.Baked reportMissingReference(String path, ModelDebugName debugName)
                {
                    // A missing texture reference falls back to block/oak_planks in the default
                    // namespace and is resolved through get like any other material.
                    return get(new Material(Ids.withDefaultNamespace("block/oak_planks")), debugName);
                }
            };
        }

        /**
         * Reads the three bakery fields by name and wraps them. A missing or renamed field becomes
         * an IllegalStateException.
         */
        static ModelBaker of(ModelBakery bakery)
        {
            try
            {
                Field models = ModelBakery.class.getDeclaredField("resolvedModels");
                Field missing = ModelBakery.class.getDeclaredField("missingModel");
                Field sprites = ModelBakery.class.getDeclaredField("sprites");
                models.setAccessible(true);
                missing.setAccessible(true);
                sprites.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Identifier, ResolvedModel> resolved = (Map<Identifier, ResolvedModel>) models.get(bakery);
                return new ForgeModelBaker(resolved, (ResolvedModel) missing.get(bakery), (SpriteGetter) sprites.get(bakery));
            }
            catch (ReflectiveOperationException exception)
            {
                throw new IllegalStateException("Could not access Forge model bakery internals", exception);
            }
        }

        @Override
        public ResolvedModel getModel(Identifier id)
        {
            // Unknown ids fall back to the missing model, so callers never receive null for a
            // model lookup.
            return models.getOrDefault(id, missing);
        }

        @Override
        public BlockStateModelPart missingBlockModelPart()
        {
            // Builds a part with an empty quad list whose particle material is resolved from the
            // missing model's top-level texture slots through this baker.
            return new SimpleModelWrapper(
                new QuadCollection.Builder().build(),
                false,
                missing.resolveParticleMaterial(missing.getTopTextureSlots(), this)
            );
        }

        @Override
        public MaterialBaker materials()
        {
            return materials;
        }

        @Override
        public ModelBaker.Interner interner()
        {
            // Returns each vector and material info unchanged, so no deduplication takes place; a
            // new interner is created on every call.
            return new ModelBaker.Interner() {
                @Override
                public Vector3fc vector(Vector3fc vector)
                {
                    return vector;
                }

                @Override
                public BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo materialInfo)
                {
                    return materialInfo;
                }
            };
        }

        @Override
        public <T> T compute(ModelBaker.SharedOperationKey<T> key)
        {
            // No shared operation is computed here; every key yields null.
            return null;
        }
    }
}
