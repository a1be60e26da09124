// Stand-in for Minecraft's client: the one game instance, its player, level and connection to the integrated server.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<Runnable> tasks = new ArrayList<>();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private @Nullable ClientPacketListener connection;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final Window window = new Window();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final SoundManager soundManager = new SoundManager();
    private final GameNarrator narrator = new GameNarrator();
    public @Nullable Screen screen;
    private volatile Thread gameThread = Thread.currentThread();
    private boolean paused;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on the client thread, at the next tick. */
    public void execute(Runnable task) {
        // Every task waits in the list until the next tick(), even on the client thread, unlike
        // the game, which runs it at once when called on its own thread outside another task.
        tasks.add(task);
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public Window getWindow() {
        return window;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /** Whether this is the client thread: the one that runs the client ticks. */
    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    /** Shows the screen (laid out for the window's GUI size), or none; the old one is told it was removed. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A null screen just leaves none open, unlike the game, which puts up the title screen
        // when no level is loaded.
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** One client tick: the packets that arrived, the work they queued, then the open screen's tick. */
    public void tick() {
        // Whichever thread calls tick becomes the one isSameThread checks for, unlike the game,
        // whose client thread is fixed when it starts.
        gameThread = Thread.currentThread();
        if (connection != null) {
            connection.tick();
        }
        // The list is copied and cleared before running, so a task queued by another task waits
        // for the following tick; the game drains its queue each frame rather than here.
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        if (screen != null) {
            screen.tick();
        }
    }

    /** Joins the integrated server as this player, over a local connection; returns the server's player. */
    public ServerPlayer joinIntegratedServer(MinecraftServer server, GameProfile profile) {
        setScreen(null);
        Connection clientEnd = new Connection(PacketFlow.CLIENTBOUND);
        Connection serverEnd = new Connection(PacketFlow.SERVERBOUND);
        Connection.connectLocal(clientEnd, serverEnd);
        ServerLevel overworld = server.overworld();
        ServerPlayer serverPlayer = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(serverEnd, serverPlayer, CommonListenerCookie.createInitial(profile, false));
        level = new ClientLevel(overworld);
        player = new LocalPlayer(level, profile);
        level.addEntity(player);
        connection = new ClientPacketListener(this, clientEnd);
        return serverPlayer;
    }
}
