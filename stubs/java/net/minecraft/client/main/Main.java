// Stand-in for Minecraft's client Main: the launcher. It builds the game's class loader (the mod's mixins
// applied), loads the mod the way Forge does, starts one level on the integrated server, logs one player in,
// then plays the console's lines as that player's input.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import cpw.mods.modlauncher.Launcher;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.LevelEventHandler;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;
import org.lwjgl.glfw.GLFW;

/**
 * Turns launch options into system properties, then hands the console streams to the mod launcher,
 * which calls play. The constructor loads the mod, opens the level on an integrated server,
 * registers commands, logs one operator player in and posts Forge's login, datapack-sync and tag
 * events, then runs one tick. Play feeds each trimmed console line to perform, which drives the
 * server, the client's screens or the command dispatcher and prints new chat, until input ends or
 * a line reads quit, and then saves. Unlike Minecraft's Main, no window opens and game time moves
 * only through tick, hold and that first tick.
 */
public final class Main {
    private final PrintStream out;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Minecraft mc = Minecraft.getInstance();
    private int chatShown;
    private int mouseX;
    private int mouseY;
    private int clientChatShown;

    /**
     * Options: {@code --world <folder>} (default run/saves/world), {@code --seed <n>}, {@code --name <player>},
     * {@code --production} (a player's game rather than a development run).
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--production" -> System.setProperty("forge.production", "true");
                case "--world" -> System.setProperty("launcher.world", args[++i]);
                case "--seed" -> System.setProperty("launcher.seed", args[++i]);
                case "--name" -> System.setProperty("launcher.name", args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Launcher.run(Main.class.getName(), "play", System.in, System.out);
    }

    /** Runs inside the game's class loader: starts the game, then reads the console until it ends or says quit. */
    public static void play(InputStream in, PrintStream out) throws Exception {
        Main game = new Main(out);
        BufferedReader console = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (!game.perform(line.trim())) {
                break;
            }
        }
        game.quit();
    }

    private Main(PrintStream out) {
        this.out = out;
        RegistryAccess registries = ModLoader.load();
        server = new MinecraftServer(Path.of(System.getProperty("launcher.world", "run/saves/world")), registries,
                registries.lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace("plains")).orElseThrow(),
                Long.getLong("launcher.seed", 0L));
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
        TagsUpdatedEvent.BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        String name = System.getProperty("launcher.name", "Player");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        player = mc.joinIntegratedServer(server, profile);
        server.getPlayerList().op(profile);
        moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        OnDatapackSyncEvent.BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        ClientPlayerNetworkEvent.LoggingIn.BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        TagsUpdatedEvent.BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        tick(1);
        out.println("Joined as " + name);
    }

    /** One console line; false to stop. */
    private boolean perform(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    return false;
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "tp" -> moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 4 ? Float.parseFloat(words[4]) : player.getYRot(),
                        words.length > 5 ? Float.parseFloat(words[5]) : player.getXRot());
                case "give" -> give(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "setblock" -> {
                    BlockPos at = pos(words, 1);
                    fill(at, at, Identifier.parse(words[4]));
                }
                case "fill" -> fill(pos(words, 1), pos(words, 4), Identifier.parse(words[7]));
                case "fillbiome" -> fillBiome(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]), Integer.parseInt(words[4]), Identifier.parse(words[5]));
                case "time" -> server.overworld().setOverworldClockTime(Long.parseLong(words[1]));
                case "weather" -> server.overworld().setWeather(!words[1].equals("clear"), words[1].equals("thunder"));
                case "key" -> key(words[1]);
                case "inventory" -> key("key.inventory");
                case "hover" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    screen().mouseMoved(mouseX, mouseY);
                    drawScreen();
                }
                case "hold" -> hold(words[1], Integer.parseInt(words[2]));
                case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "type" -> line.substring(5).codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
                case "press" -> screen().keyPressed(new KeyEvent(glfwKey(words[1]), 0, 0));
                case "close" -> screen().onClose();
                case "screen" -> print(drawScreen());
                case "hud" -> print(drawHud());
                case "frame" -> out.println("[frame] " + drawWorld() + " item models drawn in the world");
                case "jukebox" -> {
                    BlockPos at = pos(words, 1);
                    var songs = mc.level.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG);
                    new LevelEventHandler(mc.level).levelEvent(1010, at, songs.getId(songs.getValue(Identifier.parse(words[4]))));
                }
                case "jukebox-stop" -> new LevelEventHandler(mc.level).levelEvent(1011, pos(words, 1), 0);
                default -> {
                    if (line.startsWith("/")) {
                        dispatcher.execute(line.substring(1), player.createCommandSourceStack());
                    } else {
                        out.println("Unknown input: " + line);
                    }
                }
            }
        } catch (CommandSyntaxException e) {
            out.println(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (RuntimeException e) {
            out.println("Couldn't do '" + line + "': " + e);
        }
        showChat();
        return true;
    }

    /** Game ticks: the server's, then the client's, each with its Forge tick event. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
            mc.tick();
            TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
        }
    }

    private void moveTo(double x, double y, double z, float yaw, float pitch) {
        player.snapTo(x, y, z, yaw, pitch);
        mc.player.snapTo(x, y, z, yaw, pitch);
    }

    /** Puts items in the player's inventory, on both sides. */
    private void give(Identifier item, int count) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(item), count);
        player.getInventory().add(stack.copy());
        mc.player.getInventory().add(stack);
    }

    /** Presses a key mapping by name (a mod's, or key.inventory), for one click. */
    private void key(String name) {
        if (name.equals("key.inventory")) {
            // Always opens the survival screen, even in creative mode, where Minecraft opens the
            // creative inventory instead.
            mc.setScreen(new InventoryScreen(mc.player));
            return;
        }
        keyMapping(name).ifPresentOrElse(mapping -> KeyMapping.click(mapping.getDefaultKey()),
                () -> out.println("No key mapping " + name));
    }

    /** Holds a key mapping down for some game ticks at the game's pace (20 a second), then lets it go. */
    private void hold(String name, int ticks) throws InterruptedException {
        KeyMapping mapping = keyMapping(name).orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
        mc.getWindow().setKeyDown(mapping.getDefaultKey().getValue(), true);
        for (int i = 0; i < ticks; i++) {
            if (mc.screen != null) {
                drawScreen();
            }
            tick(1);
            // A real 50 ms pause per tick, so holding for 40 ticks takes about two seconds of wall
            // time, whereas a "tick 40" line runs the forty ticks at once.
            Thread.sleep(50L);
        }
        mc.getWindow().setKeyDown(mapping.getDefaultKey().getValue(), false);
        tick(1);
    }

    /** The first key mapping the mod registered under this name. */
    private static Optional<KeyMapping> keyMapping(String name) {
        return ModLoader.KEY_MAPPINGS.stream().filter(k -> k.getName().equals(name)).findFirst();
    }

    private void click(double x, double y) {
        MouseButtonInfo left = new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0);
        // The player clicks on the frame in front of them.
        drawScreen();
        screen().mouseMoved(x, y);
        mouseX = (int) x;
        mouseY = (int) y;
        if (ScreenEvent.MouseButtonPressed.Pre.BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen(), x, y, left.button()))
                .isCanceled()) {
            return;
        }
        screen().mouseClicked(new MouseButtonEvent(x, y, left), false);
        if (mc.screen != null) {
            mc.screen.mouseReleased(new MouseButtonEvent(x, y, left));
        }
    }

    private static int glfwKey(String name) {
        return switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    private Screen screen() {
        if (mc.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return mc.screen;
    }

    private List<String> drawScreen() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen().extractRenderState(graphics, mouseX, mouseY, 0.0F);
        ScreenEvent.Render.Post.BUS.post(new ScreenEvent.Render.Post(screen(), graphics, mouseX, mouseY, 0.0F));
        return graphics.drawnText();
    }

    /** One world render pass; returns how many item models it submitted. */
    private int drawWorld() {
        SubmitNodeCollector nodes = new SubmitNodeCollector();
        mc.levelRenderer.submitEntities(new PoseStack(), new LevelRenderState(), nodes);
        return nodes.submittedItems();
    }

    private List<String> drawHud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        ModLoader.HUD.render(graphics, mc.getDeltaTracker());
        return graphics.drawnText();
    }

    private void print(List<String> lines) {
        lines.forEach(text -> out.println("  " + text));
    }

    /** Prints the chat and system messages the player got since last time (the client takes in what arrived first). */
    private void showChat() {
        mc.getConnection().tick();
        List<String> chat = mc.getConnection().chat();
        List<Component> client = mc.gui.getChat().messages();
        while (chatShown < chat.size()) {
            out.println("[chat] " + chat.get(chatShown++));
        }
        while (clientChatShown < client.size()) {
            out.println("[chat] " + client.get(clientChatShown++).getString());
        }
    }

    private void fill(BlockPos from, BlockPos to, Identifier block) {
        BlockState state = BuiltInRegistries.BLOCK.getValue(block).defaultBlockState();
        int maxX = Math.max(from.getX(), to.getX());
        int maxY = Math.max(from.getY(), to.getY());
        int maxZ = Math.max(from.getZ(), to.getZ());
        for (int x = Math.min(from.getX(), to.getX()); x <= maxX; x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= maxY; y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= maxZ; z++) {
                    server.overworld().setBlockAndUpdate(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    private void fillBiome(int x1, int z1, int x2, int z2, Identifier biome) {
        var holder = server.registryAccess().lookupOrThrow(Registries.BIOME).get(biome).orElseThrow();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                server.overworld().setBiome(new BlockPos(x, 64, z), holder);
            }
        }
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** Logs out and saves the world. */
    private void quit() {
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.saveAllChunks();
        out.println("Saved and quit");
    }
}
