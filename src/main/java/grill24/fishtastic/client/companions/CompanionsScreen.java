/*
 * Lets the player manage a party of companion fish and browse which fish species can become
 * companions. One Canvas element repaints the whole 416 x 232 artboard each frame. While painting,
 * it records mouse hit rectangles and keyboard focus stops, and click, scroll, tooltip and Tab
 * handling later look these up, so each control's geometry is written once. Equipping,
 * unequipping, moving and renaming only send packets to the server. The screen sees the results by
 * reading companion storage and consuming server feedback in containerTick. Static pending fields
 * carry a focus, replace or view request made before the screen exists into buildUI, which
 * consumes each of them once.
 */
package grill24.fishtastic.client.companions;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.CompanionClientState;
import grill24.fishtastic.client.CompanionTutorialClientHandler;
import grill24.fishtastic.client.FishEncyclopediaClientCache;
import grill24.fishtastic.client.FishEncyclopediaClientHelper;
import grill24.fishtastic.client.FishEncyclopediaScreen;
import grill24.fishtastic.client.FishtasticKeyBinds;
import grill24.fishtastic.client.QuestClientCache;
import grill24.fishtastic.companion.CompanionGroups;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionStorage;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.network.CompanionFeedbackPacket;
import grill24.fishtastic.network.EquipCompanionPacket;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.MoveCompanionPacket;
import grill24.fishtastic.network.OpenCompanionMenuPacket;
import grill24.fishtastic.network.RenameCompanionPacket;
import grill24.fishtastic.network.RequestFishEncyclopediaPacket;
import grill24.fishtastic.network.RequestQuestLogPacket;
import grill24.fishtastic.network.UnequipCompanionPacket;
import grill24.fishtastic.util.FishQualityHelper;
import grill24.fishtastic.util.ItemSizeHelper;

import io.github.currenj.gelatinui.GelatinUIScreen;
import io.github.currenj.gelatinui.gui.GelatinMenu;
import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;
import io.github.currenj.gelatinui.gui.UIEvent;
import io.github.currenj.gelatinui.gui.components.SpriteData;
import io.github.currenj.gelatinui.gui.components.SpriteRenderMode;
import io.github.currenj.gelatinui.gui.minecraft.MinecraftRenderContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/**
 * The companion screen: a 416 x 232 shell drawn by a single GelatinUI element, scaled down to
 * fit the window and centred.
 */
public class CompanionsScreen extends GelatinUIScreen<GelatinMenu> {

	// ---------------------------------------------------------------- artboard geometry
	/** Artboard size, in designer units ("canvas coordinates": origin top-left, y grows down). */
	static final int SHELL_W = 416, SHELL_H = 232;
	/**
	 * The navigation rail spans x 0 to 74, and the panel starts at 78, leaving a 4-unit gap
	 * between them.
	 */
	static final int RAIL_W = 74;
	static final int PANEL_X = 78, PANEL_W = 338;
	static final int INSET = 11;
	/**
	 * The content column inside the panel: CX = 78 + 11 = 89 and CW = 338 - 22 = 316, so the
	 * content's right edge at 405 equals PANEL_X + PANEL_W - INSET, which is where right-aligned
	 * text is anchored.
	 */
	static final int CX = PANEL_X + INSET, CW = PANEL_W - INSET * 2;

	// ---------------------------------------------------------------- palette (ARGB)
	static final int SHELL = 0xFF201A24, RAIL = 0xFF2A202B, EDGE = 0xFF72505B;
	/**
	 * All palette entries are fully opaque; translucent overlays such as dimming and hover washes
	 * are written inline where they are drawn.
	 */
	static final int MUTED = 0xFFC9B8BE, HINT = 0xFF8E7E87, TITLE = 0xFFEBDAD1;
	static final int GOLD = 0xFFFFAA00, READY = 0xFF5DCC7A, PROGRESS = 0xFFB86E88, WHITE = 0xFFFFFFFF;
	static final int RAIL_SEL = 0xFF714452, RAIL_SEL_HOT = 0xFF7D4E5B;
	static final int HOVER = 0xFF3A2B37, FILTER_SEL = 0xFF704450;
	static final int TRACK = 0xFF352A32, THUMB = 0xFFC58A58, THUMB_HI = 0xFFFFE0A0;
	static final int TOKEN_BOX = 0xFF3B2A29, FIELD = 0xFF15101A, ROW_HOT = 0xFF2E2430;
	static final int PINK = 0xFFF27A9A, RED = 0xFFE02424, ERROR = 0xFFFF6B6B;
	static final int EMPTY_CARD = 0xFF261E29, BUTTON_DIM = 0xFF3A2B37, CHIP = 0xFF4A3540;

	// ---------------------------------------------------------------- geometry (local coords)
	static final int CARD_Y = 26, CARD_W = 100, CARD_H = 60, CARD_GAP = 8;
	/**
	 * FORMATION_Y is the one-line group summary under the cards; TOOL_Y is the search and filter
	 * row.
	 */
	static final int FORMATION_Y = 92, TOOL_Y = 106;
	/**
	 * The list viewport runs from LIST_Y to LIST_BOTTOM, 88 units tall, and rows outside it are
	 * clipped by a scissor.
	 */
	static final int LIST_Y = 124, LIST_BOTTOM = 212, ROW_W = 308;
	/**
	 * Row heights for the species, fish and "show more" rows. PAGE is how many fish rows an
	 * expanded species shows by default, and each "show more" adds MORE_STEP.
	 */
	static final int SPECIES_H = 18, FISH_H = 15, MORE_H = 13, PAGE = 8, MORE_STEP = 16;
	/**
	 * Tiles sit 39 units apart horizontally (TILE + TILE_GAP), so 8 columns span 312 of the
	 * 316-wide column. Rows are TILE_PITCH apart, leaving room under each tile for its progress
	 * bar or lock.
	 */
	static final int TILE = 34, TILE_GAP = 5, TILE_COLS = 8, TILE_PITCH = 52;
	/**
	 * The unlocks grid viewport is 172 units tall; its scissor starts 2 units higher so the focus
	 * ring's top edge shows.
	 */
	static final int GRID_Y = 52, GRID_BOTTOM = 224;
	/**
	 * Colour of the keyboard focus outline drawn by focusRing.
	 */
	static final int RING = 0xFFFFFF55;

	/**
	 * FLASH_MS is how long the red refusal flash lasts; PULSE_MS is the fade time of the gold
	 * outline on a card whose fish changed. PULSE_MS is also the half-period of the text caret's
	 * blink.
	 */
	static final long FLASH_MS = 600, PULSE_MS = 500;
	/**
	 * Client ticks before a feedback message clears itself: 100 ticks, which is five seconds at
	 * Minecraft's 20 ticks per second.
	 */
	static final int FEEDBACK_TICKS = 100;

	/**
	 * Both textures are nine-sliced by panel(); the gold-bordered one marks the lead card and
	 * unlocked tiles.
	 */
	static final Identifier PANEL = Fishtastic.id("textures/gui/generic_item_panel.png");
	static final Identifier PANEL_GOLD = Fishtastic.id("textures/gui/generic_item_panel_gold_border.png");

	// ---------------------------------------------------------------- glyphs
	/** Pixel glyphs; '#' ink, '.' transparent. */
	static final String[] HEART = {".##.##.", "#######", "#######", ".#####.", "..###..", "...#..."};
	/**
	 * Each string is one pixel row, and icon() paints each '#' as a px-sized square.
	 */
	static final String[] STAR = {"..#..", ".###.", "#####", ".###.", ".#.#."};
	static final String[] CROWN = {"#.#.#", "#####", "#####"};
	static final String[] CHEV_R = {"#..", "##.", "###", "##.", "#.."};
	static final String[] CHEV_D = {"#####", ".###.", "..#.."};
	static final String[] CROSS = {"#...#", ".#.#.", "..#..", ".#.#.", "#...#"};
	static final String[] LENS = {".##..", "#..#.", "#..#.", ".##..", "...##"};
	static final String[] LOCK = {".###.", "#...#", "#####", "##.##", "#####"};
	static final String[] PLUS = {"..#..", "..#..", "#####", "..#..", "..#.."};
	static final String[] PILE = {".##.", "####", "####"};

	// ---------------------------------------------------------------- open-request plumbing
	public enum View { EQUIPPED, UNLOCKS }

	/**
	 * Which text field receives typed characters; NONE hands keys to focus navigation.
	 */
	enum Field { NONE, SEARCH, RENAME }

	/**
	 * Kept static so a request made before the screen instance exists survives until buildUI reads
	 * and clears it.
	 */
	private static Identifier pendingFocus;
	private static ItemStack pendingReplace = ItemStack.EMPTY;
	private static View pendingView;

	/**
	 * An empty species clears the pending focus. The replace stack is reduced to a one-item copy
	 * because only its identity and data matter, not how many the player holds.
	 */
	public static void focusOnNextOpen(ItemStack species, boolean replace) {
		pendingFocus = species.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(species.getItem());
		pendingReplace = replace ? species.copyWithCount(1) : ItemStack.EMPTY;
	}

	/**
	 * Read once by the next buildUI. A pending species focus, if also set, wins and forces the
	 * EQUIPPED view.
	 */
	public static void openViewOnNextOpen(View view) {
		pendingView = view;
	}

	/** Asks the server to open the companion menu. */
	public static void open(ItemStack species, boolean replace) {
		// Without a player nothing is sent. The focus is recorded before the packet so it is
		// already waiting when the screen built for this request runs buildUI.
		if (Minecraft.getInstance().player == null) return;
		focusOnNextOpen(species, replace);
		// The species is sent as a one-item copy, so the caller's stack is not handed to the
		// packet.
		FishtasticTransport.sendToServer(new OpenCompanionMenuPacket(species.copyWithCount(1)));
	}

	// ---------------------------------------------------------------- state
	private View view = View.EQUIPPED;
	/**
	 * Query text is capped at 32 characters in charTyped. unlockedOnly hides species whose gate is
	 * not UNLOCKED.
	 */
	private Field field = Field.NONE;
	private String query = "";
	private boolean unlockedOnly;
	/**
	 * At most one species is expanded at a time; null means every species row is collapsed.
	 */
	private Identifier expanded;
	/**
	 * Per-species count of visible fish rows; a missing entry means PAGE. Entries persist after
	 * collapsing, so reopening a species keeps its earlier page size.
	 */
	private final Map<Identifier, Integer> shown = new HashMap<>();

	/**
	 * Scroll offsets in artboard units. Wheel and reveal only clamp them at 0; list() and
	 * unlocksView() clamp the upper end on the next paint.
	 */
	private float listScroll, gridScroll;
	/**
	 * A non-empty replaceFish means replace mode: the party was full when an equip was asked for,
	 * so the next card click picks the slot to overwrite.
	 */
	private ItemStack replaceFish = ItemStack.EMPTY;
	/**
	 * Slot being renamed, or -1. renamingStack is a copy of that slot's fish, used to notice if
	 * the slot changes under the edit, and renameText is the text being typed.
	 */
	private int renaming = -1;
	private ItemStack renamingStack = ItemStack.EMPTY;
	private String renameText = "";

	/**
	 * The footer message, its colour and optional clickable link. feedbackTicks counts down to an
	 * automatic clear.
	 */
	private Component feedback = Component.empty();
	private boolean feedbackError;
	private Runnable feedbackLink;
	private Component feedbackLinkText = Component.empty();
	private int feedbackTicks;

	/**
	 * Per-slot start times in milliseconds for the red flash and the gold pulse; 0 means never
	 * started. flashFish and flashFishAt mark one fish row to flash the same way.
	 */
	private final long[] cardFlash = new long[CompanionParty.SIZE];
	private final long[] cardPulse = new long[CompanionParty.SIZE];
	private ItemStack flashFish = ItemStack.EMPTY;
	private long flashFishAt;

	/**
	 * The species list last built by CompanionFishCatalog. catalogAge counts ticks since that
	 * build, and lastParty is the previous tick's party copy, used to detect changes.
	 */
	private List<CompanionFishCatalog.Species> catalog = List.of();
	private int catalogAge;
	private List<ItemStack> lastParty = List.of();

	/**
	 * keyboardActive turns on with the first Tab or arrow key and off with any click. focusKey
	 * names the focused stop so focus survives the stop list being rebuilt each paint.
	 */
	private boolean keyboardActive;
	private String focusKey;

	private Canvas canvas;
	/**
	 * The last mouse position in screen coordinates, stored each render so the canvas can compute
	 * hover state during the same paint.
	 */
	private int mouseX, mouseY;

	// Shell placement, recomputed in buildUI().
	private float shellScale = 1f;
	private float shellX, shellY;

	// ---------------------------------------------------------------- construction
	public CompanionsScreen(GelatinMenu menu, Inventory inv) {
		super(menu, inv, Component.translatable("screen.fishtastic.companion.title"));
	}

	/**
	 * Prefixes every key with "screen.fishtastic.companion.", so tr("lead") resolves
	 * "screen.fishtastic.companion.lead".
	 */
	static MutableComponent tr(String key, Object... args) {
		return Component.translatable("screen.fishtastic.companion." + key, args);
	}

	@Override
	protected void buildUI() {
		// Runs when the screen is built, consuming pending requests, refreshing data and creating
		// a new Canvas sized to the window.
		Minecraft mc = Minecraft.getInstance();

		// The pending view is applied first; a pending focus then overrides it with EQUIPPED,
		// because only that view has a species list to focus.
		if (pendingView != null) {
			view = pendingView;
			pendingView = null;
		}
		if (pendingFocus != null) {
			view = View.EQUIPPED;
			expanded = pendingFocus;
			pendingFocus = null;
		}
		// A pending replace starts the screen in replace mode with the gold hint already in the
		// footer.
		if (!pendingReplace.isEmpty()) {
			replaceFish = pendingReplace;
			pendingReplace = ItemStack.EMPTY;
			setFeedback(tr("hint.replace"), false, GOLD);
		}

		// Discards any feedback outcome already waiting, so containerTick reacts only to outcomes
		// that arrive while this screen is open.
		CompanionClientState.consumeRecentFeedback();
		FishtasticTransport.sendToServer(new RequestFishEncyclopediaPacket(false));
		// The catalog must be built before scrollToSpecies, which walks the visible species list.
		refreshCatalog();
		if (expanded != null) scrollToSpecies(expanded);

		// Fit the 416x232 shell to the screen: shrink-only, centred.
		canvas = new Canvas();
		// Example: a 320 x 180 window gives min(0.769, 0.776) = 0.769. The upper bound of 1 keeps
		// the shell from ever being enlarged, and the 0.01 floor keeps localX and localY from
		// dividing by zero on a zero-sized window.
		shellScale = Math.max(0.01f, Math.min(1f, Math.min(width / (float) SHELL_W, height / (float) SHELL_H)));
		canvas.setTargetScale(shellScale, false);
		// With scale 0.769 in that window the shell is 320 wide, so shellX = 0 and shellY = (180 -
		// 178.5) / 2, about 0.77.
		shellX = (width - SHELL_W * shellScale) / 2f;
		shellY = (height - SHELL_H * shellScale) / 2f;
		canvas.setPosition(new Vector2f(shellX, shellY));
		// Auto-centring would move the root away from shellX and shellY, which localX and localY
		// assume.
		uiScreen.setAutoCenterRoot(false);
		// The canvas handles its own scrolling.
		uiScreen.setScrollEnabled(false);
		uiScreen.setRoot(canvas);

		// Seeds the change detector so the first tick does not pulse every occupied card.
		if (mc.player != null) lastParty = partySnapshot();
	}

	/** Dims the world behind the shell. */
	@Override
	protected void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// A translucent dark wash over the whole window, drawn beneath the shell.
		graphics.fill(0, 0, width, height, 0xC010141A);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Recorded before the paint, because the canvas reads these fields for hover while
		// drawing.
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		// Tooltips are queued after the shell so they sit on top of it.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// Uses the hit regions recorded by the paint that just ran, so the tooltip matches what is
		// on screen this frame.
		if (canvas != null) canvas.tooltip(graphics, mouseX, mouseY);
		// Narration waits until after the paint, so the rebuilt stop list already reflects
		// whatever the focus move or activation changed.
		if (narrateFocus) {
			narrateFocus = false;
			triggerImmediateNarration(false);
		}
	}

	/** Speech for the editor focus, placed in vanilla's narration chain. */
	protected void updateNarratedWidget(NarrationElementOutput output) {
		// Without keyboard focus only the usage hint is spoken. Otherwise it speaks a one-based
		// position such as "3 of 12" when there is more than one stop, then the stop's speech,
		// then navigation help.
		Stop stop = focusedStop();
		if (stop == null) {
			output.add(NarratedElementType.USAGE,
					Component.translatable("narration.fishtastic.companion.usage"));
			return;
		}
		if (canvas.stops.size() > 1) {
			output.add(NarratedElementType.POSITION, Component.translatable(
					"narrator.position.screen", focusIndex + 1, canvas.stops.size()));
		}
		// The supplier is called now, so the speech reflects state at narration time rather than
		// when the stop was recorded.
		output.add(NarratedElementType.TITLE, Component.literal(stop.speech().get()));
		output.add(NarratedElementType.USAGE,
				Component.translatable("narration.fishtastic.nav_usage"));
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Polls the inventory by rebuilding every fifth tick: catalogAge runs 1 to 5, and the
		// rebuild sets it back to 0.
		if (++catalogAge >= 5) refreshCatalog();

		// Pulse each card whose fish changed (or appeared) since last tick.
		List<ItemStack> party = partySnapshot();
		// Only a slot that now holds a fish different from last tick pulses; a slot that has just
		// emptied does not.
		for (int i = 0; i < party.size(); i++) {
			ItemStack before = i < lastParty.size() ? lastParty.get(i) : ItemStack.EMPTY;
			if (!party.get(i).isEmpty() && !FishtasticItemData.matches(before, party.get(i))) {
				cardPulse[i] = now();
			}
		}
		// Refresh the list as soon as the party changes rather than waiting for the periodic poll.
		if (!party.equals(lastParty)) refreshCatalog();
		lastParty = party;

		// If the slot being renamed no longer holds the snapshot fish, because it was unequipped,
		// moved or replaced, the edit is dropped unsaved so the text is not sent to a different
		// fish.
		if (renaming >= 0 && !FishtasticItemData.matches(slotFish(renaming), renamingStack)) {
			closeRename(false);
		}

		// Server outcomes arrive through CompanionClientState and are taken at most one per tick.
		CompanionFeedbackPacket.Outcome outcome = CompanionClientState.consumeRecentFeedback();
		if (outcome != null) onServerFeedback(outcome);

		// Counts down only while positive. When the count reaches 0 the message clears, unless
		// replace mode is active, in which case the replace hint stays until the mode ends.
		if (feedbackTicks > 0 && --feedbackTicks == 0 && replaceFish.isEmpty()) clearFeedback();
	}

	/**
	 * A millisecond clock shared by the flash, pulse and caret timings.
	 */
	private static long now() {
		return Util.getMillis();
	}

	/**
	 * Returns CompanionParty.SIZE copies, with empty stacks for empty slots or when there is no
	 * player. The copies keep the baseline from changing when the stored stacks change.
	 */
	private List<ItemStack> partySnapshot() {
		List<ItemStack> out = new ArrayList<>();
		for (int i = 0; i < CompanionParty.SIZE; i++) out.add(slotFish(i).copy());
		return out;
	}

	/**
	 * Returns the empty stack when there is no player, so callers never need a null check.
	 */
	private ItemStack slotFish(int slot) {
		Minecraft mc = Minecraft.getInstance();
		return mc.player == null ? ItemStack.EMPTY : CompanionStorage.get(mc.player, slot);
	}

	// ---------------------------------------------------------------- catalog building
	private void refreshCatalog() {
		// The age resets even when the world is missing, so the next attempt waits another five
		// ticks.
		catalogAge = 0;
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null) return;
		catalog = CompanionFishCatalog.build(mc.player.getInventory(), mc.level.registryAccess());
	}

	// ---------------------------------------------------------------- feedback / sounds
	private int feedbackColor = HINT;

	/**
	 * Any link from an earlier message is cleared; refusal() sets a new one after this call.
	 */
	private void setFeedback(Component message, boolean error, int color) {
		feedback = message;
		feedbackError = error;
		feedbackColor = color;
		feedbackTicks = FEEDBACK_TICKS;
		feedbackLink = null;
		feedbackLinkText = Component.empty();
		// Speak the new message immediately.
		if (!message.getString().isEmpty()) Minecraft.getInstance().getNarrator().saySystemNow(message);
	}

	/**
	 * Leaves feedbackColor as it was; footer() only uses that colour while a message is present.
	 */
	private void clearFeedback() {
		feedback = Component.empty();
		feedbackLink = null;
		feedbackLinkText = Component.empty();
		feedbackTicks = 0;
	}

	/**
	 * Successful outcomes wipe the message and rebuild the catalog at once, since the inventory
	 * has changed. Refusal outcomes play a bass note and show a red message, and any other outcome
	 * is ignored.
	 */
	private void onServerFeedback(CompanionFeedbackPacket.Outcome outcome) {
		switch (outcome) {
			case BONDED, RENAMED, UNEQUIPPED, MOVED -> {
				clearFeedback();
				refreshCatalog();
			}
			case INVENTORY_FULL -> refusal(tr("feedback.inventory_full"), null, null);
			case NOT_CARRIED -> refusal(tr("feedback.not_carried"), null, null);
			case PARTY_FULL -> refusal(tr("feedback.party_full"), null, null);
			case LOCKED -> refusal(tr("feedback.locked"), null, null);
			default -> {
			}
		}
	}

	/**
	 * The link is set after setFeedback because setFeedback clears it. A null label becomes empty
	 * text.
	 */
	private void refusal(Component message, Component linkText, Runnable link) {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.6f));
		setFeedback(message, true, ERROR);
		feedbackLink = link;
		feedbackLinkText = linkText == null ? Component.empty() : linkText;
	}

	private void click() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
	}

	// ---------------------------------------------------------------- actions
	void selectView(View next) {
		if (view == next) return;
		click();
		view = next;
		cancelReplace();
		closeRename(false);
		field = Field.NONE;
	}

	/**
	 * Toggling the open species collapses it; any other species replaces it as the single expanded
	 * one. Replace mode ends either way.
	 */
	void toggleSpecies(Identifier id) {
		click();
		expanded = id.equals(expanded) ? null : id;
		cancelReplace();
	}

	/**
	 * An open rename is saved first. A locked species is refused with a flash and a reason. With
	 * an empty slot the fish is equipped there. With a full party, clicking the fish already
	 * chosen for replacing cancels, and any other fish becomes the replace candidate.
	 */
	void equip(CompanionFishCatalog.Species species, CompanionFishCatalog.Individual fish) {
		closeRename(true);
		if (species.unlock().gate() != CompanionFishCatalog.Gate.UNLOCKED) {
			// Refuse, say why, and where to fix it. The row flashes so the player can see which
			// fish the message is about.
			flashFish = fish.fish();
			flashFishAt = now();
			// The card that would have received the fish flashes too; with a full party there is
			// no such card, so only the row flashes.
			int target = firstEmpty();
			if (target >= 0) cardFlash[target] = now();
			refuseLocked(species);
			return;
		}
		click();
		int empty = firstEmpty();
		if (empty >= 0) {
			// The server applies the equip; the screen sees the result through storage polling and
			// a feedback outcome.
			FishtasticTransport.sendToServer(new EquipCompanionPacket(fish.fish().copyWithCount(1), empty));
			clearFeedback();
		} else if (FishtasticItemData.isSameItemSameData(replaceFish, fish.fish())) {
			cancelReplace();
		} else {
			replaceFish = fish.fish().copyWithCount(1);
			setFeedback(tr("hint.replace"), false, GOLD);
		}
	}

	/** A locked fish explains itself and offers a link to where it can be unlocked. */
	private void refuseLocked(CompanionFishCatalog.Species species) {
		Component name = Component.literal(species.name());
		if (species.unlock().gate() == CompanionFishCatalog.Gate.QUEST) {
			refusal(tr("feedback.quest", name), tr("link.quests"),
					() -> FishtasticTransport.sendToServer(new RequestQuestLogPacket()));
		} else {
			refusal(tr("feedback.catch_more", species.unlock().remaining(), name),
					tr("link.unlocks"), () -> selectView(View.UNLOCKS));
		}
	}

	/**
	 * Acts only in replace mode. The server receives the chosen fish and the slot to overwrite.
	 */
	void chooseCard(int slot) {
		if (replaceFish.isEmpty()) return;
		click();
		FishtasticTransport.sendToServer(new EquipCompanionPacket(replaceFish.copy(), slot));
		cancelReplace();
	}

	void cancelReplace() {
		if (replaceFish.isEmpty()) return;
		replaceFish = ItemStack.EMPTY;
		clearFeedback();
	}

	/**
	 * An open rename is discarded, not saved, because the fish may be leaving the party.
	 */
	void unequip(int slot) {
		click();
		closeRename(false);
		FishtasticTransport.sendToServer(new UnequipCompanionPacket(slot));
	}

	/**
	 * Asks the server to move the slot's fish to slot 0, the lead.
	 */
	void makeLead(int slot) {
		click();
		closeRename(false);
		FishtasticTransport.sendToServer(new MoveCompanionPacket(slot, 0));
	}

	/**
	 * An empty slot cannot be renamed. The field starts with the fish's custom name, or empty when
	 * it has none, so typing never starts from the default item name.
	 */
	void startRename(int slot) {
		ItemStack fish = slotFish(slot);
		if (fish.isEmpty()) return;
		click();
		cancelReplace();
		// A rename already open on another card is saved, as a click elsewhere saves it.
		closeRename(true);
		renaming = slot;
		renamingStack = fish.copy();
		Component custom = FishtasticItemData.customName(fish);
		renameText = custom == null ? "" : custom.getString();
		field = Field.RENAME;
	}

	/**
	 * Saving sends whatever has been typed, including an empty string. The field is reset only if
	 * it was the rename field, so an active search focus is left alone.
	 */
	void closeRename(boolean save) {
		if (renaming < 0) return;
		if (save) FishtasticTransport.sendToServer(new RenameCompanionPacket(renaming, renameText));
		renaming = -1;
		renamingStack = ItemStack.EMPTY;
		if (field == Field.RENAME) field = Field.NONE;
	}

	void showMore(Identifier id) {
		click();
		// Each press adds MORE_STEP to the species' page, so the first press moves it from the
		// default PAGE (8) to 24, then 40, then 56.
		shown.put(id, shown.getOrDefault(id, PAGE) + MORE_STEP);
	}

	/**
	 * The selection is stored statically for the encyclopedia screen, and the request sent with
	 * true differs from the false one sent in buildUI.
	 */
	void openInFishopedia(Identifier id) {
		click();
		FishEncyclopediaScreen.selectOnNextOpen(id);
		FishtasticTransport.sendToServer(new RequestFishEncyclopediaPacket(true));
	}

	/**
	 * Returns the lowest empty slot index, or -1 when the party is full.
	 */
	private int firstEmpty() {
		for (int i = 0; i < CompanionParty.SIZE; i++) if (slotFish(i).isEmpty()) return i;
		return -1;
	}

	/**
	 * Only the expanded species is taller than SPECIES_H, and it is the target here, so the sum is
	 * exact: the fourth visible species lands at 54. A species not in the visible list leaves the
	 * scroll unchanged.
	 */
	private void scrollToSpecies(Identifier id) {
		float y = 0;
		for (CompanionFishCatalog.Species species : visibleSpecies()) {
			if (species.id().equals(id)) {
				listScroll = y;
				return;
			}
			y += SPECIES_H;
		}
	}

	/**
	 * Keeps the catalog's order and applies the unlocked-only filter before the query match.
	 */
	List<CompanionFishCatalog.Species> visibleSpecies() {
		List<CompanionFishCatalog.Species> out = new ArrayList<>();
		for (CompanionFishCatalog.Species species : catalog) {
			if (unlockedOnly && species.unlock().gate() != CompanionFishCatalog.Gate.UNLOCKED) continue;
			if (!CompanionFishCatalog.matches(species, query)) continue;
			out.add(species);
		}
		return out;
	}

	// ---------------------------------------------------------------- editing input
	@Override
	public boolean charTyped(CharacterEvent event) {
		// With no field open, typing falls through to the base screen. Characters not allowed in
		// chat are swallowed, as is input past the 32-character cap.
		if (field == Field.NONE) return super.charTyped(event);
		char c = (char) event.codepoint();
		if (!StringUtil.isAllowedChatCharacter(c)) return true;
		if (field == Field.SEARCH && query.length() < 32) {
			query += c;
			// Typing changes which species match, so the list jumps back to the top.
			listScroll = 0;
		} else if (field == Field.RENAME && renameText.length() < 32) {
			renameText += c;
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int key = event.key();

		// A field is open: Tab ends the edit (saving a rename), then moves focus; Shift+Tab moves back.
		if (field != Field.NONE && key == GLFW.GLFW_KEY_TAB) {
			// Tab saves a rename as it leaves the field, then moves the focus on as usual.
			if (field == Field.RENAME) closeRename(true);
			field = Field.NONE;
			return moveFocus(!event.hasShiftDown());
		}

		if (field != Field.NONE) {
			// Escape discards a rename but keeps a search query, only unfocusing the field.
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				if (field == Field.RENAME) closeRename(false);
				field = Field.NONE;
				return true;
			}
			if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
				if (field == Field.RENAME) closeRename(true);
				field = Field.NONE;
				return true;
			}
			if (key == GLFW.GLFW_KEY_BACKSPACE) {
				if (field == Field.SEARCH && !query.isEmpty()) query = query.substring(0, query.length() - 1);
				if (field == Field.RENAME && !renameText.isEmpty()) {
					renameText = renameText.substring(0, renameText.length() - 1);
				}
				return true;
			}
			// Every other key is swallowed while a field is open, so letters typed into it do not
			// move the player or trigger key bindings.
			return true;
		}

		// Esc steps back before it leaves: cancel replace, then close.
		if (key == GLFW.GLFW_KEY_ESCAPE && !replaceFish.isEmpty()) {
			cancelReplace();
			return true;
		}
		// The key that opens this screen also closes it. It is checked before navigation, so it
		// closes even if bound to Tab or an arrow key.
		if (FishtasticKeyBinds.bondCompanion != null && FishtasticKeyBinds.bondCompanion.matches(event)) {
			onClose();
			return true;
		}

		// Tab and the arrow keys move the focus; Enter/Space activate it; Esc and the inventory
		// key close the screen.
		boolean forward = key == GLFW.GLFW_KEY_TAB && !event.hasShiftDown()
				|| key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_RIGHT;
		boolean back = key == GLFW.GLFW_KEY_TAB && event.hasShiftDown()
				|| key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_LEFT;
		if (forward || back) return moveFocus(forward);
		if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE) {
			activateFocus();
			return true;
		}
		// Escape and the inventory key fall through to the base screen's close handling.
		if (key == GLFW.GLFW_KEY_ESCAPE || minecraft.options.keyInventory.matches(event)) {
			return super.keyPressed(event);
		}
		// Swallow the rest so the player cannot walk while the menu is open.
		return true;
	}

	@Override
	public void onClose() {
		// Closing saves a rename in progress, as clicking elsewhere does, and an active tutorial
		// is advanced.
		if (renaming >= 0) closeRename(true);
		if (CompanionTutorialClientHandler.isActive()) {
			CompanionTutorialClientHandler.advance(true);
		}
		super.onClose();
	}

	// ================================================================ The editor focus
	//
	// The screen keeps its own keyboard focus: Tab and the arrow keys step through the stops
	// collected while rendering, Enter/Space activate the focused one, and mouse input drops it.

	enum Region { NONE, LIST, GRID }

	/** One focusable control: where it is and how the screen reader describes it. */
	record Stop(String key, int x, int y, int w, int h, Region region,
			Supplier<String> speech, Runnable action) {}

	private int focusIndex = -1;    // index of the focused stop
	private boolean narrateFocus;   // focus moved; speak it on the next render

	/**
	 * Returns null outside keyboard mode, or when the stored index falls outside a stop list that
	 * shrank in the latest paint.
	 */
	private Stop focusedStop() {
		if (!keyboardActive || canvas == null || focusIndex < 0 || focusIndex >= canvas.stops.size()) return null;
		return canvas.stops.get(focusIndex);
	}

	/** Step the focus. Returns false only when there is nothing to focus. */
	private boolean moveFocus(boolean forward) {
		if (canvas == null || canvas.stops.isEmpty()) return false;
		List<Stop> stops = canvas.stops;
		int n = stops.size();
		int current = canvas.indexOf(focusKey);
		int next;
		// The first press picks an end of the sequence; a vanished stop re-anchors at the same position.
		if (!keyboardActive) {
			next = forward ? 0 : n - 1;
		} else if (current < 0) {
			// The focused key is gone, so the old index is clamped: index 7 with only 5 stops left
			// becomes 4.
			next = Math.max(0, Math.min(focusIndex, n - 1));
		} else {
			next = Math.floorMod(current + (forward ? 1 : -1), n);
		}
		keyboardActive = true;
		focusIndex = next;
		focusKey = stops.get(next).key();
		reveal(stops.get(next));
		narrateFocus = true;
		return true;
	}

	private void activateFocus() {
		Stop stop = focusedStop();
		if (stop == null || stop.action() == null) return;
		stop.action().run();
		narrateFocus = true;
	}

	/** Scroll the focused stop into its clipped viewport, so Tab never focuses a control the
	 *  player cannot see. */
	private void reveal(Stop stop) {
		// Stop coordinates come from the last paint and already include scrolling, so the delta is
		// how far the viewport must move, plus a 2-unit margin.
		int top, bottom;
		if (stop.region() == Region.LIST) {
			top = LIST_Y;
			bottom = LIST_BOTTOM;
		} else if (stop.region() == Region.GRID) {
			top = GRID_Y;
			bottom = GRID_BOTTOM;
		} else return;
		float delta;
		// Example: a list stop at y = 118 with the top at 124 gives a delta of -8, so listScroll
		// drops by 8. A stop at y = 205, 15 tall, overruns the bottom at 212 by 8 and gives +10.
		if (stop.y() < top) delta = stop.y() - top - 2;
		else if (stop.y() + stop.h() > bottom) delta = stop.y() + stop.h() - bottom + 2;
		else delta = 0;
		// Only the lower bound is enforced here; list() or unlocksView() clamps the upper bound on
		// the next paint.
		if (stop.region() == Region.LIST) listScroll = Math.max(0, listScroll + delta);
		else gridScroll = Math.max(0, gridScroll + delta);
	}

	/** Pointer input hands control back to the mouse and drops the keyboard focus. */
	private void mouseUsed() {
		// Leaving keyboard mode also hides the card chips that only keyboard mode shows on cards
		// that are not hovered.
		keyboardActive = false;
		focusKey = null;
		focusIndex = -1;
	}

	// --- harness hooks
	public void testKey(int key, int modifiers) { keyPressed(new KeyEvent(key, 0, modifiers)); }
	public int stopCount() { return canvas == null ? 0 : canvas.stops.size(); }
	public String focusedSpeech() { Stop s = focusedStop(); return s == null ? null : s.speech().get(); }
	public String focusedKey() { Stop s = focusedStop(); return s == null ? null : s.key(); }
	/** The focused control lies entirely inside its clipped viewport. */
	public boolean focusedInView() {
		Stop s = focusedStop();
		if (s == null) return false;
		if (s.region() == Region.LIST) return s.y() >= LIST_Y && s.y() + s.h() <= LIST_BOTTOM;
		if (s.region() == Region.GRID) return s.y() >= GRID_Y && s.y() + s.h() <= GRID_BOTTOM;
		return true;
	}
	public boolean isExpanded(Identifier id) { return id.equals(expanded); }
	public View currentView() { return view; }
	public void testDropFocus() { mouseUsed(); }
	/**
	 * Opens and scrolls to a species directly, without the click sound or ending replace mode.
	 */
	public void testOpenSpecies(Identifier id) { expanded = id; scrollToSpecies(id); }
	public void testShowView(View v) { view = v; }
	public void testStartRename(int slot, String name) {
		startRename(slot);
		renameText = name;
	}
	public void testEquipFirst(Identifier species) {
		for (CompanionFishCatalog.Species s : catalog) {
			if (s.id().equals(species) && !s.fish().isEmpty()) {
				equip(s, s.fish().get(0));
				return;
			}
		}
	}

	public void testChooseCard(int slot) { chooseCard(slot); }
	/**
	 * Saves the rename and also clears the field, as Enter does.
	 */
	public void testSaveRename() { closeRename(true); field = Field.NONE; }
	public void testMakeLead(int slot) { makeLead(slot); }
	public void testUnequip(int slot) { unequip(slot); }
	public void testSearch(String q) {
		query = q;
		listScroll = 0;
	}

	/** Drag the bar past its end using the real pointer path; returns the scroll ratio reached. */
	public float testDragScrollbarToEnd() {
		Bar b = canvas == null ? null : canvas.bar;
		if (b == null) return -1;
		float before = b.list() ? listScroll : gridScroll;
		// x = 404 lies inside Bar.contains (398 to 406). y0 is the thumb's centre and y1 is 20
		// units past the track's end, each mapped from canvas to screen space.
		double sx = shellX + 404 * shellScale, y0 = shellY
				+ (b.thumbY(before) + b.thumbH() / 2f) * shellScale, y1 = shellY
				+ (b.top() + b.trackH() + 20) * shellScale;
		MouseButtonInfo button = new MouseButtonInfo(0, 0);
		mouseMoved(sx, y0);
		mouseClicked(new MouseButtonEvent(sx, y0, button), false);
		mouseDragged(new MouseButtonEvent(sx, (y0 + y1) / 2, button), 0, (y1 - y0) / 2);
		mouseDragged(new MouseButtonEvent(sx, y1, button), 0, (y1 - y0) / 2);
		mouseReleased(new MouseButtonEvent(sx, y1, button));
		return (b.list() ? listScroll : gridScroll) / b.max();
	}
	public boolean isReplacing() { return !replaceFish.isEmpty(); }
	/**
	 * True within FLASH_MS of the slot's last flash start; a slot that never flashed compares
	 * against 0, which is far in the past.
	 */
	public boolean isCardFlashing(int slot) { return now() - cardFlash[slot] < FLASH_MS; }
	public int renamingSlot() { return renaming; }
	public void testSkipTour() { CompanionTutorialClientHandler.advance(true); }

	// ================================================================ The canvas
	// Hit regions collected while rendering, each with a mouse action and a hover tooltip.
	private record Hit(int x, int y, int w, int h, Runnable action, Supplier<List<Component>> tooltip, ItemStack item) {
		boolean contains(float px, float py) {
			return px >= x && px < x + w && py >= y && py < y + h;
		}
	}

	/** A scrollbar: the track strip in canvas coordinates and its clamp range. */
	private record Bar(boolean list, int top, int trackH, int thumbH, float max) {
		static final int GRAB_W = 7;

		boolean contains(float px, float py) {
			return px >= 398 && px < 407 && py >= top && py < top + trackH;
		}

		/** Top of the thumb for a scroll offset. */
		int thumbY(float scroll) {
			// Example: track 88, thumb 30 and scroll at half of max gives top + round(58 * 0.5) =
			// top + 29.
			return top + Math.round((trackH - thumbH) * scroll / max);
		}

		/** Inverse of {@link #thumbY}, for dragging: thumb position to scroll offset. */
		float scrollFor(float thumbTop) {
			// Clamped to [0, max]. The max(1, …) guard avoids dividing by zero when the thumb
			// fills the track; for the example above, thumbTop = top + 29 maps back to max / 2.
			return Math.max(0, Math.min(max, (thumbTop - top) / Math.max(1, trackH - thumbH) * max));
		}
	}

	/**
	 * The whole shell as one UIElement: it draws every control by hand, records hit regions and
	 * focus stops while drawing, and owns scrolling and scrollbar dragging.
	 */
	final class Canvas extends UIElement<Canvas> {
		/**
		 * Stored in paint order. hitAt searches from the end, so a control painted later, such as
		 * the whole-card replace hit, wins over those beneath it.
		 */
		private final List<Hit> hits = new ArrayList<>();
		/** Keyboard focus stops, rebuilt on every paint next to {@link #hits}. */
		final List<Stop> stops = new ArrayList<>();
		/** True during an off-screen layout pass: run the paint, capture geometry, draw nothing. */
		private boolean ghost;
		/**
		 * The graphics and render context are valid only during renderSelf. mx and my are the
		 * mouse in canvas units and stay -1 until the first paint.
		 */
		private GuiGraphicsExtractor g;
		private IRenderContext ctx;
		private float mx = -1, my = -1;

		/**
		 * bar is the one scrollbar drawn this paint, or null when nothing overflows. dragging
		 * keeps its own Bar, so a drag continues when repaints replace bar.
		 */
		private Bar bar;
		private Bar dragging;
		/** How far along the thumb the drag grabbed, so it does not jump under the cursor. */
		private float dragGrab;

		/**
		 * The canvas keeps its artboard size; the window fit comes from the scale set in buildUI.
		 */
		Canvas() {
			size.set(SHELL_W, SHELL_H);
		}

		@Override
		protected Canvas self() {
			return this;
		}

		@Override
		protected void onUpdate(float deltaTime) {
			// Nothing to update per frame.
		}

		// ---- coordinates

		/** Screen to artboard coordinates. */
		private float localX(float screenX) { return (screenX - shellX) / shellScale; }
		private float localY(float screenY) { return (screenY - shellY) / shellScale; }

		// ---- hit testing

		/** Index of a stop by key, for keeping focus on the same control across rebuilds. */
		int indexOf(String key) {
			if (key == null) return -1;
			for (int i = 0; i < stops.size(); i++) if (stops.get(i).key().equals(key)) return i;
			return -1;
		}

		private Hit hitAt(float x, float y) {
			for (int i = hits.size() - 1; i >= 0; i--) {
				if (hits.get(i).contains(x, y)) return hits.get(i);
			}
			return null;
		}

		@Override
		protected boolean onEvent(UIEvent event) {
			// Every event is converted to canvas units first, so hit tests compare against the
			// same numbers used for drawing.
			float x = localX(event.getMouseX()), y = localY(event.getMouseY());

			// Any click ends keyboard navigation before the click is handled.
			if (event.getType() == UIEvent.Type.CLICK) mouseUsed();
			// Press on the thumb begins a drag; press on the track jumps there and drags too.
			if (event.getType() == UIEvent.Type.CLICK && bar != null && bar.contains(x, y)) {
				float scroll = bar.list() ? listScroll : gridScroll;
				int thumbY = bar.thumbY(scroll);
				// A press on the thumb keeps the grab offset, so the thumb does not jump. A press
				// on the bare track centres the thumb on the pointer: with a 30-unit thumb, a
				// press at y = 150 puts its top at 135.
				dragGrab = (y >= thumbY && y < thumbY + bar.thumbH()) ? y - thumbY : bar.thumbH() / 2f;
				dragging = bar;
				setScroll(dragging, dragging.scrollFor(y - dragGrab));
				// Keep receiving drag events while the button is held.
				uiScreen.startDrag(this, event.getMouseY(), 0);
				return true;
			}
			if (event.getType() == UIEvent.Type.DRAG) {
				if (dragging != null) setScroll(dragging, dragging.scrollFor(y - dragGrab));
				return true;
			}
			if (event.getType() == UIEvent.Type.DRAG_END) {
				dragging = null;
				return true;
			}
			// A click dispatches to the topmost hit. A click on nothing or on an inert region
			// saves any open rename and ends replace mode.
			if (event.getType() == UIEvent.Type.CLICK) {
				Hit hit = hitAt(x, y);
				// The field is recorded before the action runs, to tell whether the action itself
				// opened or closed a field.
				Field before = field;
				if (hit != null && hit.action() != null) hit.action().run();
				else {
					// Clicking empty space commits an active rename before doing anything else, so a
					// player clicking elsewhere does not lose what they typed.
					if (renaming >= 0) closeRename(true);
					cancelReplace();
				}
				// A click that hit no control and did not change the field drops the field.
				if (field == before && (hit == null || hit.action() == null)) field = Field.NONE;
				return true;
			}
			if (event.getType() == UIEvent.Type.SCROLL) {
				// One wheel notch moves 18 units, one collapsed species row, and the sign is
				// flipped so scrolling up moves toward the top. In the equipped view the wheel is
				// ignored above the list.
				float d = -event.getScrollDelta() * SPECIES_H;
				if (view == View.EQUIPPED && y >= LIST_Y) listScroll = Math.max(0, listScroll + d);
				else if (view == View.UNLOCKS) gridScroll = Math.max(0, gridScroll + d);
				return true;
			}
			return super.onEvent(event);
		}

		/**
		 * Writes the scroll offset of whichever region the bar belongs to.
		 */
		private void setScroll(Bar target, float scroll) {
			if (target.list()) listScroll = scroll;
			else gridScroll = scroll;
		}

		/** A 2px track with a brightening thumb. */
		private void scrollbar(boolean list, int top, int trackH, int contentH, float max, float scroll) {
			// The thumb is proportional to how much of the content fits, with a minimum of 8: a
			// track of 88 over 176 of content gives a thumb of 44.
			int thumbH = Math.max(8, Math.round(trackH * trackH / (float) contentH));
			bar = new Bar(list, top, trackH, thumbH, max);
			int trackX = 403, thumbY = bar.thumbY(scroll);
			// The thumb brightens while hovered or while a drag of the same kind of bar is in
			// progress.
			boolean hot = (dragging != null && dragging.list() == list) || bar.contains(mx, my);
			fill(trackX, top, 2, trackH, TRACK);
			fill(trackX, thumbY, 2, thumbH, hot ? THUMB_HI : THUMB);
			// The thumb's left column is always drawn bright, for a bevelled look.
			fill(trackX, thumbY, 1, thumbH, THUMB_HI);
		}

		/**
		 * Uses the hits from the latest paint. Item hits add the item's tooltip image and the
		 * style from FishtasticItemData; plain hits with no lines show nothing.
		 */
		void tooltip(GuiGraphicsExtractor graphics, int screenX, int screenY) {
			Hit hit = hitAt(localX(screenX), localY(screenY));
			if (hit == null) return;
			if (!hit.item().isEmpty()) {
				List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, hit.item()));
				if (hit.tooltip() != null) lines.addAll(hit.tooltip().get());
				graphics.setTooltipForNextFrame(font, lines, hit.item().getTooltipImage(), screenX, screenY, FishtasticItemData.tooltipStyle(hit.item()));
			} else if (hit.tooltip() != null) {
				List<Component> lines = hit.tooltip().get();
				if (!lines.isEmpty()) graphics.setTooltipForNextFrame(font, lines, Optional.empty(), screenX, screenY);
			}
		}

		// ---- drawing primitives

		private void fill(int x, int y, int w, int h, int c) {
			// Drawing is skipped in ghost passes and for zero or negative sizes.
			if (!ghost && w > 0 && h > 0) g.fill(x, y, x + w, y + h, c);
		}

		private void outline(int x, int y, int w, int h, int c) {
			if (!ghost) g.outline(x, y, w, h, c);
		}

		/**
		 * The right edge is returned even in a ghost pass, so layout that chains text widths comes
		 * out the same whether or not anything is drawn.
		 */
		private int text(int x, int y, String s, int c) {
			if (!ghost) g.text(font, s, x, y, c, true);
			return x + font.width(s);
		}

		private int text(int x, int y, Component s, int c) {
			return text(x, y, s.getString(), c);
		}

		private void textC(int cx, int y, String s, int c) {
			text(cx - font.width(s) / 2, y, s, c);
		}

		private int textR(int rx, int y, String s, int c) {
			return text(rx - font.width(s), y, s, c);
		}

		/** A glyph bitmap: '#' pixels of {@code c}. */
		private void icon(String[] rows, int x, int y, int c) {
			icon(rows, x, y, c, 1);
		}

		/**
		 * Example: PLUS at px = 2 covers 10 x 10 units.
		 */
		private void icon(String[] rows, int x, int y, int c, int px) {
			if (ghost) return;
			for (int j = 0; j < rows.length; j++) {
				for (int i = 0; i < rows[j].length(); i++) {
					if (rows[j].charAt(i) == '#') {
						g.fill(x + i * px, y + j * px, x + (i + 1) * px, y + (j + 1) * px, c);
					}
				}
			}
		}

		/**
		 * Nine-slices the 20 x 24 texture with 4-unit borders, so corners stay crisp at any card
		 * or tile size.
		 */
		private void panel(Identifier tex, int x, int y, int w, int h) {
			if (ghost) return;
			SpriteData sprite = new SpriteData(tex)
					.uv(0, 0, 20, 24).textureSize(20, 24)
					.renderMode(SpriteRenderMode.SLICE).slice(4, 4, 4, 4);
			ctx.drawSprite(sprite, x, y, w, h);
		}

		/**
		 * Sixteen is the native item size. Other sizes scale the pose about (x, y), and the push
		 * and pop keep the scale from leaking into later drawing.
		 */
		private void item(ItemStack stack, int x, int y, int size) {
			if (ghost) return;
			if (size == 16) {
				g.item(stack, x, y);
				return;
			}
			Matrix3x2fStack pose = g.pose();
			pose.pushMatrix();
			pose.translate(x, y);
			pose.scale(size / 16f, size / 16f);
			g.item(stack, 0, 0);
			pose.popMatrix();
		}

		/**
		 * Compares against the canvas-space mouse captured at the start of this paint.
		 */
		private boolean hovered(int x, int y, int w, int h) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}

		private void hit(int x, int y, int w, int h, Runnable action, Supplier<List<Component>> tooltip) {
			hits.add(new Hit(x, y, w, h, action, tooltip, ItemStack.EMPTY));
		}

		private void itemHit(int x, int y, int w, int h, Runnable action, ItemStack item, Supplier<List<Component>> extra) {
			hits.add(new Hit(x, y, w, h, action, extra, item));
		}

		/**
		 * Wraps fixed lines in a supplier for use as a hit tooltip.
		 */
		private static Supplier<List<Component>> tip(Component... lines) {
			return () -> List.of(lines);
		}

		/** Register a focus stop — the same rectangle as its hit, described and activated. */
		private void stop(String key, int x, int y, int w, int h, Region region,
				Supplier<String> speech, Runnable action) {
			stops.add(new Stop(key, x, y, w, h, region, speech, action));
		}

		/**
		 * Run a paint pass. When {@code visible} is false nothing is drawn, but hit regions and
		 * focus stops are still recorded.
		 */
		private void layout(boolean visible, Runnable draw) {
			boolean was = ghost;
			ghost = was || !visible;
			try {
				draw.run();
			} finally {
				ghost = was;
			}
		}

		// ---- speech

		/** Translated narration under "narration.fishtastic.companion.*". */
		private static String speak(String key, Object... args) {
			return Component.translatable("narration.fishtastic.companion." + key, args).getString();
		}

		/**
		 * Appends the translated "selected" marker, as in "All, selected".
		 */
		private static String selected(String label, boolean selected) {
			return selected ? label + ", " + Component.translatable("narration.fishtastic.selected").getString() : label;
		}

		/** Focus ring on the focused stop, clipped to its viewport. */
		private void focusRing() {
			// This also repairs the focus after a rebuild: it adopts the stop now at the old index
			// and asks for it to be spoken.
			if (!keyboardActive || stops.isEmpty()) return;
			int i = indexOf(focusKey);
			// The focused stop disappeared (a view switch, or a rebuild). Re-anchor at the same
			// position rather than jumping to the start of the sequence.
			if (i < 0) {
				i = Math.max(0, Math.min(focusIndex, stops.size() - 1));
				focusKey = stops.get(i).key();
				narrateFocus = true;
			}
			focusIndex = i;
			Stop f = stops.get(i);
			// A clipped control draws only inside its region, so the ring must be clipped too.
			int top = 0, bottom = SHELL_H;
			if (f.region() == Region.LIST) {
				top = LIST_Y;
				bottom = LIST_BOTTOM;
			} else if (f.region() == Region.GRID) {
				top = GRID_Y - 2;
				bottom = GRID_BOTTOM;
			}
			ctx.pushScissor(0, top, SHELL_W, bottom - top);
			g.outline(f.x() - 1, f.y() - 1, f.w() + 2, f.h() + 2, RING);
			ctx.popScissor();
		}

		// ================================================================ render()
		@Override
		protected void renderSelf(IRenderContext context) {
			// Each paint starts by clearing hits, stops and the bar, so they describe only this
			// frame. The focus ring is drawn last, so it sits on top.
			if (!(context instanceof MinecraftRenderContext mcContext)) return;
			ctx = context;
			g = mcContext.getGraphics();
			hits.clear();
			stops.clear();
			bar = null;
			mx = localX(mouseX);
			my = localY(mouseY);

			context.enableBlend();

			shell();
			if (view == View.EQUIPPED) equippedView();
			else unlocksView();
			focusRing();
		}

		// ---- shell chrome

		private void shell() {
			fill(0, 0, RAIL_W, SHELL_H, RAIL);
			outline(0, 0, RAIL_W, SHELL_H, EDGE);
			fill(PANEL_X, 0, PANEL_W, SHELL_H, SHELL);
			outline(PANEL_X, 0, PANEL_W, SHELL_H, EDGE);

			text(10, 7, tr("rail.title_top"), TITLE);
			text(10, 17, tr("rail.title"), GOLD);

			// Each rail entry is both a mouse hit and a focus stop that switches views.
			railEntry(34, View.EQUIPPED, tr("rail.equipped"), HEART, PINK);
			railEntry(58, View.UNLOCKS, tr("rail.unlocks"), STAR, GOLD);

			// The separator above the key hint and close hint.
			fill(8, 186, 58, 1, EDGE);
			// The key that opens this screen, if bound.
			if (FishtasticKeyBinds.bondCompanion != null && !FishtasticKeyBinds.bondCompanion.isUnbound()) {
				text(10, 194, "[" + FishtasticKeyBinds.bondCompanion.getTranslatedKeyMessage().getString() + "]", MUTED);
				text(10, 204, tr("rail.opens"), HINT);
			}
			text(10, 218, tr("rail.close"), HINT);
		}

		/**
		 * The active entry gets a gold edge and a darker fill when hovered. The heart glyph keeps
		 * its pink even when inactive, while any other glyph turns muted.
		 */
		private void railEntry(int y, View target, Component label, String[] glyph, int glyphColor) {
			boolean active = view == target;
			boolean hot = hovered(4, y, 66, 20);
			if (active || hot) fill(4, y, 66, 20, active ? (hot ? RAIL_SEL_HOT : RAIL_SEL) : HOVER);
			if (active) fill(4, y, 2, 20, GOLD);
			icon(glyph, 10, y + 7, active || glyph == HEART ? glyphColor : MUTED);
			text(20, y + 6, label, active ? WHITE : MUTED);
			hit(4, y, 66, 20, () -> selectView(target), null);
			// Speech adds "selected" for the current view; the supplier checks the view when
			// spoken, not when recorded.
			stop("rail:" + target, 4, y, 66, 20, Region.NONE,
					() -> selected(label.getString(), view == target), () -> selectView(target));
		}

		// ================================================================ Equipped view

		private void countBox(Component label) {
			// The box is right-aligned to the content edge and at least 87 wide: a 70-unit label
			// gives w = 93 and x = 405 - 93 = 312.
			int w = Math.max(87, font.width(label) + 23);
			int x = PANEL_X + PANEL_W - INSET - w;
			fill(x, 6, w, 18, TOKEN_BOX);
			icon(HEART, x + 6, 12, PINK);
			text(x + 17, 11, label, GOLD);
		}

		/**
		 * Counts occupied slots for the count box. With nothing unlocked and nothing equipped, the
		 * banner replaces the toolbar, list and footer.
		 */
		private void equippedView() {
			text(CX, 9, tr("your_companions"), WHITE);

			int equipped = 0;
			for (int i = 0; i < CompanionParty.SIZE; i++) if (!slotFish(i).isEmpty()) equipped++;
			countBox(tr("count.equipped", equipped, CompanionParty.SIZE));

			for (int i = 0; i < CompanionParty.SIZE; i++) card(i);
			formation();

			boolean anyUnlocked = !QuestClientCache.getUnlockedCompanions().isEmpty();
			if (!anyUnlocked && equipped == 0) {
				noneUnlocked();
				return;
			}
			toolbar();
			list();
			footer();
			// The tour is drawn last, so its box covers the cards and its hits, recorded after
			// theirs, take the clicks.
			tourCallout();
		}

		/**
		 * Returns at once when no tutorial is active.
		 */
		private void tourCallout() {
			if (!CompanionTutorialClientHandler.isActive()) return;
			// Drawn over the cards, starting at the second slot.
			int w = 208, x = cardX(1);
			List<String> body = wrap(CompanionTutorialClientHandler.body().getString(), w - 12);
			// Height is the 20-unit title area, 10 per body line, then 4 + 14 + 4 for the button.
			// Two lines need 62, capped to CARD_H (60); one line needs 52.
			int h = Math.min(CARD_H, 20 + body.size() * 10 + 4 + 14 + 4);
			int y = CARD_Y;
			fill(x, y, w, h, SHELL);
			outline(x, y, w, h, GOLD);
			// Small pointer below the box.
			for (int i = 0; i < 4; i++) fill(x + 14 - i, y + h + i, 1 + 2 * i, 1, GOLD);
			text(x + 6, y + 6, truncate(CompanionTutorialClientHandler.title().getString(), w - 12), WHITE);
			int ty = y + 20;
			for (String line : body) {
				text(x + 6, ty, line, MUTED);
				ty += 10;
			}
			int bw = 60, bx = x + w - bw - 6, by = y + h - 20;
			boolean hot = hovered(bx, by, bw, 14);
			fill(bx, by, bw, 14, hot ? RAIL_SEL_HOT : RAIL_SEL);
			textC(bx + bw / 2, by + 3, tr("tour.skip").getString(), WHITE);
			// An inert hit over the whole box, so clicks there land on it rather than on the cards
			// beneath; the skip button's hit comes after it and wins.
			hit(x, y, w, h, null, null);
			hit(bx, by, bw, 14, () -> {
				click();
				CompanionTutorialClientHandler.advance(true);
			}, null);
			String tour = CompanionTutorialClientHandler.title().getString()
					+ ". " + CompanionTutorialClientHandler.body().getString();
			stop("tour", x, y, w, h, Region.NONE, () -> tour, null);
			stop("tour:skip", bx, by, bw, 14, Region.NONE,
					() -> tr("tour.skip").getString(), () -> {
						click();
						CompanionTutorialClientHandler.advance(true);
					});
		}

		/**
		 * Example: card 2 starts at 89 + 2 × 108 = 305 and ends at 405, the content column's right
		 * edge.
		 */
		private int cardX(int i) {
			return CX + i * (CARD_W + CARD_GAP);
		}

		private void card(int i) {
			int x = cardX(i), y = CARD_Y;
			ItemStack fish = slotFish(i);
			boolean hot = hovered(x, y, CARD_W, CARD_H);
			boolean replacing = !replaceFish.isEmpty();
			long t = now();

			// Empty slots are drawn with a dashed border: 2 units on, 2 off.
			if (fish.isEmpty()) {
				fill(x, y, CARD_W, CARD_H, EMPTY_CARD);
				// Dashed border.
				for (int d = 0; d < CARD_W; d += 4) fill(x + d, y, 2, 1, EDGE);
				for (int d = 0; d < CARD_W; d += 4) fill(x + d, y + CARD_H - 1, 2, 1, EDGE);
				for (int d = 0; d < CARD_H; d += 4) fill(x, y + d, 1, 2, EDGE);
				for (int d = 0; d < CARD_H; d += 4) fill(x + CARD_W - 1, y + d, 1, 2, EDGE);
				icon(PLUS, x + CARD_W / 2 - 5, y + 16, MUTED, 2);
				textC(x + CARD_W / 2, y + 34, tr("empty_card").getString(), MUTED);
				textC(x + CARD_W / 2, y + 45, tr("empty_card_hint").getString(), HINT);
				// The lead slot is labelled even when empty.
				if (i == 0) text(x + 5, y + 4, tr("lead"), GOLD);
				// Outside replace mode an empty card is a stop with nothing to activate; in
				// replace mode the whole-card replace stop below stands in for it.
				if (!replacing) stop("card:" + i, x, y, CARD_W, CARD_H, Region.NONE,
						() -> speak("card_empty", i + 1), null);
			} else {
				panel(i == 0 ? PANEL_GOLD : PANEL, x, y, CARD_W, CARD_H);
				// Hover highlight.
				if (hot && !replacing) fill(x + 3, y + 3, CARD_W - 6, CARD_H - 6, 0x18FFFFFF);
				if (i == 0) {
					icon(CROWN, x + 5, y + 5, GOLD);
					text(x + 12, y + 4, tr("lead"), GOLD);
				}
				CompanionPortrait.draw(g, fish, x + CARD_W / 2 - 16, y + 7, 32, i, t);
				// Hovering the portrait shows the fish's item tooltip.
				itemHit(x + 20, y + 4, CARD_W - 40, 34, null, fish,
						i == 0 ? tip(tr("lead_tooltip")) : null);

				String name = fish.getHoverName().getString();
				if (!replacing) {
					// strip() drops the leading space when sizeText is empty.
					String details = (sizeText(fish) + " " + qualityOf(fish).getTranslatableName().getString()).strip();
					stop("card:" + i, x, y, CARD_W, CARD_H, Region.NONE,
							() -> speak(i == 0 ? "card_lead" : "card", i + 1, name, details), null);
				}
				if (renaming == i) renameField(x, y);
				else nameLine(i, x, y, fish);

				// The chips show while the card is hovered, or always in keyboard mode so Tab can
				// reach them. They are hidden in replace mode and while this card is being
				// renamed.
				if ((hot || keyboardActive) && !replacing && renaming != i) {
					int bx = x + CARD_W - 13;
					fill(bx, y + 3, 10, 10, hovered(bx, y + 3, 10, 10) ? HOVER : CHIP);
					icon(CROSS, bx + 3, y + 6 - 1, WHITE);
					hit(bx, y + 3, 10, 10, () -> unequip(i), tip(tr("unequip")));
					stop("card:" + i + ":unequip", bx, y + 3, 10, 10, Region.NONE,
							() -> speak("unequip", name), () -> unequip(i));
					// The lead already sits in slot 0, so it gets no make-lead chip.
					if (i != 0) {
						fill(x + 3, y + 3, 10, 10, hovered(x + 3, y + 3, 10, 10) ? HOVER : CHIP);
						icon(CROWN, x + 6, y + 6, GOLD);
						hit(x + 3, y + 3, 10, 10, () -> makeLead(i), tip(tr("make_lead")));
						stop("card:" + i + ":lead", x + 3, y + 3, 10, 10, Region.NONE,
								() -> speak("make_lead", name), () -> makeLead(i));
					}
				}
			}

			// The pulse fades out over PULSE_MS.
			float pulse = 1f - (t - cardPulse[i]) / (float) PULSE_MS;
			if (cardPulse[i] != 0L && pulse > 0f) outline(x - 1, y - 1, CARD_W + 2, CARD_H + 2, withAlpha(GOLD, pulse));

			// In replace mode every card is dimmed and outlined. Its whole-card hit, recorded
			// after the chips and name hits, wins every click on the card.
			if (replacing) {
				fill(x, y, CARD_W, CARD_H, 0x66201A24);
				outline(x - 1, y - 1, CARD_W + 2, CARD_H + 2, GOLD);
				if (hot) {
					outline(x - 2, y - 2, CARD_W + 4, CARD_H + 4, GOLD);
					fill(x + CARD_W / 2 - 30, y + 22, 60, 14, GOLD);
					String label = tr("replace").getString();
					// Drawn without a shadow, since the dark text sits on a solid gold plate.
					g.text(font, label, x + CARD_W / 2 - font.width(label) / 2, y + 25, SHELL, false);
				}
				hit(x, y, CARD_W, CARD_H, () -> chooseCard(i), null);
				String occupant = fish.isEmpty() ? "" : fish.getHoverName().getString();
				stop("card:" + i + ":replace", x, y, CARD_W, CARD_H, Region.NONE,
						() -> speak("replace", i + 1, occupant), () -> chooseCard(i));
			}

			// The red flash is layered over everything else on the card.
			float flash = flash(cardFlash[i], t);
			if (flash > 0f) {
				fill(x, y, CARD_W, CARD_H, withAlpha(RED, flash * 0.45f));
				outline(x - 1, y - 1, CARD_W + 2, CARD_H + 2, withAlpha(RED, flash));
			}
		}

		/**
		 * The name is cut to 80 units and centred with 9 extra units for the pencil. A 50-wide
		 * name starts at x + 20, its pencil at x + 73, and its hit spans 63 units from x + 18.
		 */
		private void nameLine(int i, int x, int y, ItemStack fish) {
			String name = fish.getHoverName().getString();
			name = truncate(name, 80);
			int nw = font.width(name);
			int nx = x + (CARD_W - nw - 9) / 2;
			text(nx, y + 40, name, WHITE);
			pencil(nx + nw + 3, y + 41);
			hit(nx - 2, y + 39, nw + 13, 11, () -> startRename(i), tip(tr("rename")));
			// The spoken name is the full one, not the truncated label.
			String full = fish.getHoverName().getString();
			stop("card:" + i + ":name", nx - 2, y + 39, nw + 13, 11, Region.NONE,
					() -> speak("rename", full), () -> startRename(i));

			FishQuality.Quality quality = qualityOf(fish);
			String size = sizeText(fish);
			String q = quality.getTranslatableName().getString();
			// Size and quality are centred as one string with two spaces between them; an empty
			// size leaves those spaces at the front.
			int total = font.width(size + "  " + q);
			int sx = x + (CARD_W - total) / 2;
			int end = text(sx, y + 50, size + "  ", MUTED);
			text(end, y + 50, q, qualityColor(quality));
		}

		/**
		 * The field spans the card with 6-unit margins, at the same height as the name line.
		 */
		private void renameField(int x, int y) {
			int fx = x + 6, fy = y + 39, fw = CARD_W - 12;
			fill(fx, fy, fw, 12, FIELD);
			outline(fx, fy, fw, 12, GOLD);
			// A name longer than the field scrolls to its end, where the player is typing.
			String shownName = renameText;
			while (font.width(shownName) > fw - 8 && !shownName.isEmpty()) shownName = shownName.substring(1);
			int end = text(fx + 3, fy + 2, shownName, WHITE);
			// Blinking caret.
			if (now() / PULSE_MS % 2L == 0) fill(end + 1, fy + 2, 1, 8, WHITE);
			// The key matches the name line's stop key, so focus stays on the same control when
			// the label turns into the field.
			hit(fx, fy, fw, 12, () -> field = Field.RENAME, tip(tr("save_name")));
			stop("card:" + renaming + ":name", fx, fy, fw, 12, Region.NONE,
					() -> speak("renaming", renameText), () -> field = Field.RENAME);
		}

		private void pencil(int x, int y) {
			// Each entry is {dx, dy, colour}, together a 6 x 6 diagonal pencil.
			int[][] px = {
					{0, 5, 0xFF2B2B2B}, {1, 4, 0xFFE3B778}, {2, 3, 0xFFF4C430}, {3, 2, 0xFFF4C430},
					{4, 1, 0xFFF4C430}, {2, 4, 0xFFC9971C}, {3, 3, 0xFFC9971C}, {4, 2, 0xFFC9971C},
					{5, 0, 0xFFEE8899}, {5, 1, 0xFFC96478}
			};
			for (int[] p : px) fill(x + p[0], y + p[1], 1, 1, p[2]);
		}

		private void formation() {
			// The groups are computed from a fresh copy of the party. Nothing is drawn for an
			// empty party or without a level.
			CompanionParty party = new CompanionParty(partySnapshot());
			if (party.isEmpty() || minecraft.level == null) return;
			List<String> parts = new ArrayList<>();
			for (CompanionGroups.Group group : CompanionGroups.of(party, minecraft.level.registryAccess())) {
				// A group is named after the item name of its leader's fish.
				String species = party.get(group.leader()).getItem().getName(party.get(group.leader())).getString();
				if (group.kind() == CompanionGroups.Kind.SHOAL) {
					// A shoal lists every species in it.
					LinkedHashSet<String> names = new LinkedHashSet<>();
					for (int slot : group.slots()) names.add(party.get(slot).getItem().getName(party.get(slot)).getString());
					species = String.join(", ", names);
				}
				// The kind's name in lower case picks the translation key, so SHOAL reads
				// "preview.shoal".
				String key = "preview." + group.kind().name().toLowerCase(Locale.ROOT);
				parts.add(tr(key, species, group.count()).getString());
			}
			// Truncation leaves 20 units for the heart icon and the "?" mark; the spoken version
			// below is not truncated.
			String line = truncate(String.join(tr("preview.join").getString(), parts), CW - 20);
			// The "?" marks the tooltip explaining groups, which covers the whole row.
			icon(HEART, CX, FORMATION_Y + 1, PINK);
			text(CX + 10, FORMATION_Y, line, MUTED);
			textR(PANEL_X + PANEL_W - INSET, FORMATION_Y, "?", HINT);
			hit(CX, FORMATION_Y - 1, CW, 10, null, tip(tr("groups_hint")));
			String groups = String.join(tr("preview.join").getString(), parts);
			stop("formation", CX, FORMATION_Y - 1, CW, 10, Region.NONE,
					() -> speak("formation", groups, tr("groups_hint").getString()), null);
		}

		// ---- toolbar

		private void toolbar() {
			// The separator sits 4 units above the toolbar, matching the banner's separator.
			fill(CX, TOOL_Y - 4, CW, 1, EDGE);
			boolean focused = field == Field.SEARCH;
			fill(CX, TOOL_Y, 112, 14, FIELD);
			outline(CX, TOOL_Y, 112, 14, focused ? GOLD : EDGE);
			icon(LENS, CX + 4, TOOL_Y + 4, MUTED);
			// The placeholder shows only when the query is empty and the field is not focused; a
			// focused empty field shows the caret instead.
			if (query.isEmpty() && !focused) g.text(font, tr("search").getString(), CX + 13, TOOL_Y + 3, HINT, false);
			else {
				// Show the end of the search, not the beginning, once it outgrows the field.
				String shownQuery = query;
				while (font.width(shownQuery) > 94 && !shownQuery.isEmpty()) shownQuery = shownQuery.substring(1);
				int end = text(CX + 13, TOOL_Y + 3, shownQuery, WHITE);
				if (focused && now() / PULSE_MS % 2L == 0) fill(end + 1, TOOL_Y + 3, 1, 8, WHITE);
			}
			// Focusing search also leaves replace mode.
			hit(CX, TOOL_Y, 112, 14, () -> {
				field = Field.SEARCH;
				cancelReplace();
			}, null);
			stop("search", CX, TOOL_Y, 112, 14, Region.NONE,
					() -> query.isEmpty() ? speak("search_empty") : speak("search", query),
					() -> {
						field = Field.SEARCH;
						cancelReplace();
					});

			// The pills start at 89 + 112 + 8 = 209, 8 units right of the search box's right edge.
			int x = PANEL_X + INSET + 112 + 8;
			// filterPill returns the next pill's x: its width plus a 4-unit gap.
			x = filterPill(x, tr("filter.all"), !unlockedOnly, () -> {
				unlockedOnly = false;
				listScroll = 0;
			});
			filterPill(x, tr("filter.unlocked"), unlockedOnly, () -> {
				unlockedOnly = true;
				listScroll = 0;
			});

			// While searching, the summary counts matching species; otherwise it totals all fish
			// with grouped digits, so 12345 shows as "12,345".
			Component summary = !query.isBlank()
					? tr("summary.species", visibleSpecies().size())
					: tr("summary.fish", String.format(Locale.ROOT, "%,d", catalog.stream().mapToInt(CompanionFishCatalog.Species::total).sum()));
			textR(CX + CW, TOOL_Y + 3, summary.getString(), HINT);
		}

		/**
		 * The pill's width is its label plus 10. A selected pill makes no click sound, but its
		 * action still runs and resets the scroll.
		 */
		private int filterPill(int x, Component label, boolean selected, Runnable action) {
			int w = font.width(label) + 10;
			boolean hot = hovered(x, TOOL_Y, w, 14);
			// The selected pill keeps its own colour even while hovered.
			if (selected || hot) fill(x, TOOL_Y, w, 14, selected ? FILTER_SEL : CHIP);
			if (selected) fill(x, TOOL_Y + 12, w, 2, GOLD);
			text(x + 5, TOOL_Y + 3, label, selected ? GOLD : MUTED);
			hit(x, TOOL_Y, w, 14, () -> {
				if (!selected) click();
				action.run();
			}, null);
			// The key comes from the label's text, so it stays stable as long as the language does
			// not change.
			stop("filter:" + label.getString(), x, TOOL_Y, w, 14, Region.NONE,
					() -> selected(label.getString(), selected),
					() -> {
						if (!selected) click();
						action.run();
					});
			return x + w + 4;
		}

		// ================================================================ The list
		//
		// One scrolling list of mixed-height rows (species 18, fish 15, "show more" 13), scrolled
		// by pixels and drawn under a scissor clipped to the viewport.

		private void list() {
			// max is how far the content overflows the 88-unit viewport: 300 units of content
			// gives a max of 212.
			List<CompanionFishCatalog.Species> species = visibleSpecies();
			int contentH = 0;
			for (CompanionFishCatalog.Species s : species) contentH += rowsHeight(s);
			float max = Math.max(0, contentH - (LIST_BOTTOM - LIST_Y));
			// This clamp corrects any overshoot left by the wheel or reveal().
			listScroll = Math.min(listScroll, max);

			int top = LIST_Y, bottom = LIST_BOTTOM;
			ctx.pushScissor(CX, top, CW, bottom - top);
			// Rows are laid out from the viewport top, shifted up by the rounded scroll.
			int y = top - Math.round(listScroll);
			if (species.isEmpty()) {
				textC(PANEL_X + PANEL_W / 2, top + 20,
						(query.isBlank() ? tr("list.empty") : tr("list.no_match")).getString(), HINT);
			}
			for (CompanionFishCatalog.Species s : species) {
				int h = rowsHeight(s);
				final int rowY = y;
				// A row wholly outside the viewport runs as a ghost pass: nothing is drawn, but
				// its focus stops are still recorded.
				layout(y + h >= top && y < bottom, () -> drawSpecies(s, rowY, top, bottom));
				y += h;
			}
			ctx.popScissor();

			// The scrollbar appears only when the content overflows.
			if (max > 0) scrollbar(true, top, bottom - top, contentH, max, listScroll);
		}

		/**
		 * Example: an expanded species with 20 fish at the default limit of 8 takes 18 + 8 × 15 +
		 * 13 = 151 units; with 5 fish it takes 18 + 75 = 93, with no "show more" row.
		 */
		private int rowsHeight(CompanionFishCatalog.Species s) {
			if (!s.id().equals(expanded)) return SPECIES_H;
			int limit = shown.getOrDefault(s.id(), PAGE);
			int rows = Math.min(limit, s.fish().size());
			return SPECIES_H + rows * FISH_H + (s.fish().size() > limit ? MORE_H : 0);
		}

		/** The same visibility test the drawing uses, so hit regions can never disagree with it
		 * about whether a row exists. */
		private boolean visible(int y, int h, int top, int bottom) {
			return y + h > top && y < bottom;
		}

		/** Hit regions are clipped to the list viewport, like the drawing they mirror. */
		private void listHit(int x, int y, int w, int h, int top, int bottom, Runnable action, Supplier<List<Component>> tip) {
			int y0 = Math.max(y, top), y1 = Math.min(y + h, bottom);
			if (y1 > y0) hit(x, y0, w, y1 - y0, action, tip);
		}

		// ---- species row

		private void drawSpecies(CompanionFishCatalog.Species s, int y, int top, int bottom) {
			boolean open = s.id().equals(expanded);
			boolean locked = s.unlock().gate() != CompanionFishCatalog.Gate.UNLOCKED;
			// Hover also needs the pointer inside the viewport, so a row poking under the toolbar
			// does not light up from there.
			boolean hot = hovered(CX, y, ROW_W, SPECIES_H) && my >= top && my < bottom;

			if (open || hot) fill(CX, y, ROW_W, SPECIES_H, ROW_HOT);
			if (open) icon(CHEV_D, CX + 3, y + 8, WHITE);
			else icon(CHEV_R, CX + 4, y + 7, locked ? MUTED : WHITE);
			item(new ItemStack(s.item()), CX + 13, y + 1, 16);
			// A translucent wash dims the item icon of a locked species.
			if (locked) fill(CX + 13, y + 1, 16, 16, 0x88201A24);
			int end = text(CX + 33, y + 5, truncate(s.name(), 130), locked ? MUTED : WHITE);
			text(end + 5, y + 5, "x" + s.total(), HINT);

			// The right edge at 391 leaves room for the scrollbar at 398.
			int rx = 391;
			switch (s.unlock().gate()) {
				case UNLOCKED -> {
					String label = tr("state.unlocked").getString();
					textR(rx, y + 5, label, READY);
					icon(HEART, rx - font.width(label) - 10, y + 6, PINK);
				}
				case QUEST -> {
					String label = tr("state.quest").getString();
					textR(rx, y + 5, label, MUTED);
					icon(LOCK, rx - font.width(label) - 9, y + 6, MUTED);
				}
				case CATCHES -> {
					String label = tr("state.catch_more", s.unlock().remaining()).getString();
					int lx = rx - font.width(label);
					text(lx, y + 3, label, PROGRESS);
					// Progress bar under the label.
					int bw = font.width(label);
					fill(lx, y + 13, bw, 2, TRACK);
					// The fill is the label width times progress: a 60-unit label at 0.25 fills
					// 15.
					fill(lx, y + 13, Math.round(bw * s.unlock().progress()), 2, PROGRESS);
				}
				default -> {
				}
			}
			listHit(CX, y, ROW_W, SPECIES_H, top, bottom, () -> toggleSpecies(s.id()), null);
			// A switch expression over the gate has no default, so it covers all three gates:
			// UNLOCKED, QUEST and CATCHES.
			String stateText = switch (s.unlock().gate()) {
				case UNLOCKED -> tr("state.unlocked").getString();
				case QUEST -> tr("state.quest").getString();
				case CATCHES -> tr("state.catch_more", s.unlock().remaining()).getString();
			};
			stop("species:" + s.id(), CX, y, ROW_W, SPECIES_H, Region.LIST,
					() -> speak("species", s.name(), s.total(), stateText,
							speak(open ? "expanded" : "collapsed")),
					() -> toggleSpecies(s.id()));
			if (!open) return;
			int fy = y + SPECIES_H;
			int limit = shown.getOrDefault(s.id(), PAGE);
			// Each fish row runs its own layout pass nested in the species pass, so it is ghosted
			// if either the species or the row itself is outside the viewport.
			for (int i = 0; i < Math.min(limit, s.fish().size()); i++) {
				final int rowY = fy, index = i;
				layout(visible(fy, FISH_H, top, bottom), () -> drawFish(s, s.fish().get(index), index, rowY, top, bottom, locked));
				fy += FISH_H;
			}
			// The label offers min(remaining, 16): with 30 fish and a limit of 8 it reads "16"
			// then "of 22".
			if (s.fish().size() > limit) {
				fill(CX + 7, fy, 1, 12, EDGE);
				int more = s.fish().size() - limit;
				int moreEnd = text(CX + 26, fy + 2, tr("show_more", Math.min(more, MORE_STEP)).getString(), GOLD);
				text(moreEnd + 4, fy + 2, tr("show_more_of", more).getString(), HINT);
				listHit(CX + 13, fy, ROW_W - 13, MORE_H, top, bottom, () -> showMore(s.id()), null);
				String moreText = tr("show_more", Math.min(more, MORE_STEP)).getString()
						+ " " + tr("show_more_of", more).getString();
				stop("more:" + s.id(), CX + 13, fy, ROW_W - 13, MORE_H, Region.LIST,
						() -> moreText, () -> showMore(s.id()));
			}
		}

		// ---- fish row

		private void drawFish(CompanionFishCatalog.Species s, CompanionFishCatalog.Individual f, int index, int y, int top, int bottom, boolean locked) {
			// Fish rows are indented 13 units under their species, with a vertical guide line at
			// CX + 7.
			int x = CX + 13;
			boolean equippedNow = isEquipped(f.fish());
			boolean hot = hovered(x, y, CX + ROW_W - x, FISH_H) && my >= top && my < bottom;
			// The fish chosen as the replace candidate gets a gold outline.
			boolean chosen = !replaceFish.isEmpty() && FishtasticItemData.isSameItemSameData(replaceFish, f.fish());

			if (hot) fill(x, y, CX + ROW_W - x, FISH_H, HOVER);
			// A locked row that was clicked flashes while the reason is shown.
			float flash = FishtasticItemData.isSameItemSameData(flashFish, f.fish())
					? flash(flashFishAt, now()) : 0f;
			if (flash > 0f) fill(x, y, CX + ROW_W - x, FISH_H, withAlpha(RED, flash * 0.5f));
			fill(CX + 7, y, 1, FISH_H, EDGE);

			FishQuality.Quality quality = f.quality();
			icon(STAR, x + 4, y + 5, qualityColor(quality));
			text(x + 13, y + 4, quality.getTranslatableName().getString(), qualityColor(quality));
			text(x + 70, y + 4, sizeText(f.fish()), WHITE);
			// Columns sit at fixed offsets from the row's left edge: quality at 13, size at 70,
			// source at 110 and count at 170.
			int sx = x + 110;
			if (f.source() == CompanionFishCatalog.Source.PILE) {
				icon(PILE, sx + 1, y + 6, MUTED);
				text(sx + 8, y + 4, tr("source.pile"), MUTED);
			} else text(sx, y + 4, tr("source.inventory"), MUTED);
			if (f.count() > 1) text(sx + 60, y + 4, "x" + f.count(), HINT);

			// The fish is hoverable for its item tooltip; the region stops short of the button so
			// the button keeps its own rectangle.
			int bx = CX + ROW_W - 44;
			int y0 = Math.max(y, top), y1 = Math.min(y + FISH_H, bottom);
			if (y1 > y0) itemHit(x, y0, bx - x, y1 - y0, null, f.fish(), null);

			String source = (f.source() == CompanionFishCatalog.Source.PILE
					? tr("source.pile") : tr("source.inventory")).getString();
			String fishText = speak("fish", f.fish().getHoverName().getString(),
					quality.getTranslatableName().getString(), sizeText(f.fish()), source);
			String fishKey = "fish:" + s.id() + ":" + index;
			// A fish already in the party shows a label instead of a button, and its stop has no
			// action.
			if (equippedNow) {
				String label = tr("equipped").getString();
				textR(bx + 40, y + 4, label, MUTED);
				icon(HEART, bx + 40 - font.width(label) - 10, y + 5, PINK);
				stop(fishKey, x, y, CX + ROW_W - x, FISH_H, Region.LIST,
						() -> speak("fish_equipped", fishText), null);
			} else {
				boolean btnHot = hovered(bx + 4, y + 1, 36, 13);
				// A locked fish's button is dimmed but still clickable; equip() then refuses it
				// and explains why.
				fill(bx + 4, y + 1, 36, 13, locked ? BUTTON_DIM : (btnHot ? RAIL_SEL_HOT : RAIL_SEL));
				textC(bx + 22, y + 4, tr("equip").getString(), locked ? HINT : WHITE);
				listHit(bx + 4, y + 1, 36, 13, top, bottom, () -> equip(s, f), null);
				stop(fishKey, x, y, CX + ROW_W - x, FISH_H, Region.LIST,
						() -> speak(locked ? "equip_locked" : "equip", fishText),
						() -> equip(s, f));
			}
			if (chosen) outline(x, y, CX + ROW_W - x, FISH_H, GOLD);
		}

		private boolean isEquipped(ItemStack fish) {
			for (int i = 0; i < CompanionParty.SIZE; i++) {
				if (FishtasticItemData.isSameItemSameData(slotFish(i), fish)) return true;
			}
			return false;
		}

		// ---- footer / feedback

		private void footer() {
			// The message falls back in order: feedback text, then the replace hint, then the idle
			// hint.
			fill(CX, 215, CW, 1, EDGE);
			Component message = feedback.getString().isEmpty()
					? (!replaceFish.isEmpty() ? tr("hint.replace") : tr("hint.idle"))
					: feedback;
			int color = feedback.getString().isEmpty() ? (!replaceFish.isEmpty() ? GOLD : HINT) : feedbackColor;

			// The message is truncated to leave room for the link on the right.
			int linkW = 0;
			// In replace mode the cancel link takes the place of any feedback link.
			if (!replaceFish.isEmpty()) {
				String cancel = tr("cancel").getString();
				linkW = font.width(cancel);
				textR(PANEL_X + PANEL_W - INSET, 219, cancel, HINT);
				hit(PANEL_X + PANEL_W - INSET - linkW, 217, linkW, 11, CompanionsScreen.this::cancelReplace, null);
				stop("footer:cancel", PANEL_X + PANEL_W - INSET - linkW, 217, linkW, 11, Region.NONE,
						() -> speak("cancel_replace"), CompanionsScreen.this::cancelReplace);
			} else if (feedbackLink != null) {
				String link = feedbackLinkText.getString();
				linkW = font.width(link);
				boolean hot = hovered(PANEL_X + PANEL_W - INSET - linkW, 217, linkW, 11);
				textR(PANEL_X + PANEL_W - INSET, 219, link, hot ? GOLD : MUTED);
				if (hot) fill(PANEL_X + PANEL_W - INSET - linkW, 228, linkW, 1, GOLD);
				// The link is copied to a local, so the hit and stop recorded in this paint keep
				// the link that was drawn.
				Runnable action = feedbackLink;
				hit(PANEL_X + PANEL_W - INSET - linkW, 217, linkW, 11, () -> {
					click();
					action.run();
				}, null);
				// The message and the link it points at are spoken together.
				String said = message.getString();
				stop("footer:link", PANEL_X + PANEL_W - INSET - linkW, 217, linkW, 11,
						Region.NONE, () -> said + " " + link, () -> {
							click();
							action.run();
						});
			}
			text(CX, 219, truncate(message.getString(), CW - linkW - 8), color);
		}

		// ---- banner: no companion unlocked yet

		private void noneUnlocked() {
			// Shown instead of the toolbar and list while nothing is unlocked and nothing is
			// equipped.
			fill(CX, TOOL_Y - 4, CW, 1, EDGE);
			int cx = PANEL_X + PANEL_W / 2, y = GRID_Y + 66;
			// The heart is 7 pixels wide at scale 4, 28 units, so cx - 14 centres it.
			icon(HEART, cx - 14, y, 0xFF5A4650, 4);
			textC(cx, y + 30, tr("none.title").getString(), WHITE);
			List<String> lines = wrap(tr("none.body").getString(), 276);
			y += 42;
			for (String line : lines) {
				textC(cx, y, line, MUTED);
				y += 10;
			}
			int bx = cx - 50, by = y + 4;
			boolean hot = hovered(bx, by, 100, 16);
			fill(bx, by, 100, 16, hot ? RAIL_SEL_HOT : RAIL_SEL);
			textC(cx, by + 4, tr("link.unlocks").getString(), WHITE);
			hit(bx, by, 100, 16, () -> selectView(View.UNLOCKS), null);

			// Point at the unlock the player is closest to.
			Component closest = closestText();
			String none = tr("none.title").getString() + ". " + tr("none.body").getString()
					+ (closest == null ? "" : " " + closest.getString());
			// One stop covers the banner from the toolbar down to the button and reads the whole
			// banner, including the closest-unlock line.
			stop("none", CX, TOOL_Y, CW, by - TOOL_Y, Region.NONE, () -> none, null);
			stop("none:unlocks", bx, by, 100, 16, Region.NONE,
					() -> tr("link.unlocks").getString(), () -> selectView(View.UNLOCKS));
			if (closest != null) textC(cx, by + 20, closest.getString(), HINT);
		}

		/**
		 * Among discovered catch-gated species with at least one catch, picks the one with the
		 * fewest catches remaining; on a tie the one earlier in tile order wins. Returns null when
		 * none qualifies.
		 */
		private Component closestText() {
			if (minecraft.level == null) return null;
			UnlockTile bestTile = null;
			for (UnlockTile tile : unlockTiles()) {
				if (tile.unlock.gate() != CompanionFishCatalog.Gate.CATCHES || !tile.discovered || tile.unlock.caught() <= 0) continue;
				if (bestTile == null || tile.unlock.remaining() < bestTile.unlock.remaining()) bestTile = tile;
			}
			if (bestTile == null) return null;
			return tr("closest", new ItemStack(bestTile.item).getHoverName().getString(), bestTile.unlock.remaining());
		}

		// ================================================================ Unlocks view

		private record UnlockTile(Item item, Identifier id, boolean discovered, CompanionFishCatalog.Unlock unlock) {}

		/**
		 * Only fish profiles whose id is also a registered item become tiles. Undiscovered fish
		 * tagged UNLISTED_FISH are hidden, but once discovered they show.
		 */
		private List<UnlockTile> unlockTiles() {
			List<UnlockTile> tiles = new ArrayList<>();
			if (minecraft.level == null) return tiles;
			RegistryAccess access = minecraft.level.registryAccess();
			for (Map.Entry<ResourceKey<FishProfile>, FishProfile> entry : FishEncyclopediaClientHelper.getAllFishProfilesSorted(access)) {
				Identifier id = entry.getKey().identifier();
				Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
				if (item == null) continue;
				boolean discovered = FishEncyclopediaClientCache.isDiscovered(id);
				if (!discovered && item.builtInRegistryHolder().is(FishtasticItemTags.UNLISTED_FISH)) continue;
				tiles.add(new UnlockTile(item, id, discovered, CompanionFishCatalog.unlockOf(access, id)));
			}
			// Unlocked first, then discovered, then undiscovered; catch locks before quest locks;
			// then most progress; then id for stability.
			tiles.sort(Comparator
					.comparingInt((UnlockTile t) -> t.unlock.gate() == CompanionFishCatalog.Gate.UNLOCKED ? 0 : t.discovered ? 1 : 2)
					.thenComparingInt(t -> t.unlock.gate() == CompanionFishCatalog.Gate.QUEST ? 1 : 0)
					.thenComparing(t -> t.unlock.gate() == CompanionFishCatalog.Gate.CATCHES ? -t.unlock.progress() : 0f)
					.thenComparing(t -> t.id.toString()));
			return tiles;
		}

		/**
		 * Renders the tile grid and its count of unlocked species.
		 */
		private void unlocksView() {
			text(CX, 9, tr("unlocks.title"), WHITE);
			List<UnlockTile> tiles = unlockTiles();
			long unlocked = tiles.stream().filter(t -> t.unlock.gate() == CompanionFishCatalog.Gate.UNLOCKED).count();
			countBox(tr("count.unlocked", unlocked, tiles.size()));
			text(CX, CARD_Y, tr("unlocks.body"), MUTED);
			text(CX, CARD_Y + 10, tr("unlocks.order"), HINT);

			// Rows round up: 20 tiles make 3 rows, 156 units, which fits in 172 with no scrollbar;
			// 30 tiles make 4 rows, 208 units, for a max of 36.
			int rows = (tiles.size() + TILE_COLS - 1) / TILE_COLS;
			int viewH = GRID_BOTTOM - GRID_Y;
			float max = Math.max(0, rows * TILE_PITCH - viewH);
			gridScroll = Math.min(gridScroll, max);

			ctx.pushScissor(CX, GRID_Y - 2, CW, viewH + 2);
			for (int i = 0; i < tiles.size(); i++) {
				UnlockTile t = tiles.get(i);
				// Tiles fill row by row, with a 2-unit offset from the column edge.
				int x = CX + (i % TILE_COLS) * (TILE + TILE_GAP) + 2;
				int y = GRID_Y + (i / TILE_COLS) * TILE_PITCH - Math.round(gridScroll);
				// Tiles outside the viewport run as ghost passes, which keeps their focus stops
				// reachable.
				layout(y + TILE_PITCH >= GRID_Y && y <= GRID_Y + viewH, () -> tile(t, x, y, GRID_Y, GRID_Y + viewH));
			}
			ctx.popScissor();
			if (max > 0) scrollbar(false, GRID_Y, viewH, rows * TILE_PITCH, max, gridScroll);
		}

		/**
		 * A 32-unit item sits 1 unit inside its 34-unit panel. A discovered but locked tile is
		 * dimmed, and an unlocked one gets a heart in the corner.
		 */
		private void tile(UnlockTile t, int x, int y, int top, int bottom) {
			boolean unlocked = t.unlock.gate() == CompanionFishCatalog.Gate.UNLOCKED;
			panel(unlocked ? PANEL_GOLD : PANEL, x, y, TILE, TILE);
			ItemStack stack = new ItemStack(t.item);
			if (hovered(x, y, TILE, TILE) && my >= top && my < bottom) fill(x + 3, y + 3, TILE - 6, TILE - 6, 0x18FFFFFF);
			item(stack, x + 1, y + 1, 32);
			if (t.discovered && !unlocked) fill(x + 3, y + 3, TILE - 6, TILE - 6, 0x80201A24);
			if (unlocked) icon(HEART, x + TILE - 9, y + 3, PINK);

			// A progress bar appears under discovered catch-gated tiles, and a lock under
			// quest-gated tiles.
			if (t.unlock.gate() == CompanionFishCatalog.Gate.CATCHES && t.discovered) {
				fill(x, y + TILE + 3, TILE, 2, TRACK);
				fill(x, y + TILE + 3, Math.round(TILE * t.unlock.progress()), 2, PROGRESS);
			} else if (t.unlock.gate() == CompanionFishCatalog.Gate.QUEST) {
				icon(LOCK, x + TILE / 2 - 2, y + TILE + 3, MUTED);
			}
			// The lines are built only when the tooltip is shown. An undiscovered fish's name
			// shows as "???".
			Supplier<List<Component>> tooltip = () -> {
				List<Component> lines = new ArrayList<>();
				lines.add(Component.literal(t.discovered ? stack.getHoverName().getString() : "???"));
				switch (t.unlock.gate()) {
					case UNLOCKED -> lines.add(tr("state.companion_unlocked").withColor(READY));
					case QUEST -> lines.add(tr("state.quest").withColor(MUTED));
					case CATCHES -> lines.add(tr("unlocks.catch_more", t.unlock.remaining()).withColor(PROGRESS));
					default -> {
					}
				}
				if (t.discovered) lines.add(tr("unlocks.open_fishopedia").withColor(HINT));
				return lines;
			};
			int y0 = Math.max(y, top), y1 = Math.min(y + TILE, bottom);
			// Only discovered tiles open the encyclopedia, and the hit is clipped to the grid
			// viewport.
			if (y1 > y0) hit(x, y0, TILE, y1 - y0, t.discovered ? () -> openInFishopedia(t.id) : null, tooltip);
			// The tile speaks its fish and its unlock state, not just what the tooltip shows.
			String tileName = t.discovered ? stack.getHoverName().getString()
					: Component.translatable("narration.fishtastic.encyclopedia.undiscovered").getString();
			String tileState = switch (t.unlock.gate()) {
				case UNLOCKED -> tr("state.companion_unlocked").getString();
				case QUEST -> tr("state.quest").getString();
				case CATCHES -> tr("unlocks.catch_more", t.unlock.remaining()).getString();
			};
			stop("tile:" + t.id, x, y, TILE, TILE, Region.GRID,
					() -> speak(t.discovered ? "tile_open" : "tile", tileName, tileState),
					t.discovered ? () -> openInFishopedia(t.id) : null);
		}

		// ---- text layout

		private String truncate(String s, int maxW) {
			// Characters are cut from the end until the text plus "..." fits; if even "..." is too
			// wide, only "..." is returned.
			if (font.width(s) <= maxW) return s;
			while (!s.isEmpty() && font.width(s + "...") > maxW) s = s.substring(0, s.length() - 1);
			return s + "...";
		}

		/**
		 * Greedy word wrap on single spaces. A word wider than maxW stays whole on its own line,
		 * and an empty string yields no lines.
		 */
		private List<String> wrap(String s, int maxW) {
			List<String> lines = new ArrayList<>();
			StringBuilder cur = new StringBuilder();
			for (String word : s.split(" ")) {
				String trial = cur.isEmpty() ? word : cur + " " + word;
				if (font.width(trial) > maxW && !cur.isEmpty()) {
					lines.add(cur.toString());
					cur.setLength(0);
					cur.append(word);
				} else {
					cur.setLength(0);
					cur.append(trial);
				}
			}
			if (!cur.isEmpty()) lines.add(cur.toString());
			return lines;
		}
	}

	// ================================================================ shared helpers

	static FishQuality.Quality qualityOf(ItemStack fish) {
		// A fish with no quality counts as COMMON.
		FishQuality.Quality q = FishQualityHelper.getQuality(fish);
		return q == null ? FishQuality.Quality.COMMON : q;
	}

	/**
	 * A switch expression with no default, so it covers all five quality tiers.
	 */
	static int qualityColor(FishQuality.Quality quality) {
		return switch (quality) {
			case COMMON -> 0xFFAAAAAA;
			case UNCOMMON -> 0xFF55FF55;
			case RARE -> 0xFF8888FF;
			case EPIC -> 0xFFFF55FF;
			case LEGENDARY -> 0xFFFFAA00;
		};
	}

	/**
	 * Rounded to whole centimetres: 42.6 shows "43 cm". A size of zero or less gives the empty
	 * string, which callers strip or draw as nothing.
	 */
	static String sizeText(ItemStack fish) {
		float size = ItemSizeHelper.getSize(fish);
		return size <= 0 ? "" : Math.round(size) + " cm";
	}

	/** Two pulses over FLASH_MS, each a little weaker than the last. */
	static float flash(long start, long now) {
		if (start == 0L) return 0f;
		float t = (now - start) / (float) FLASH_MS;
		if (t < 0 || t >= 1) return 0f;
		float local = (t * 2f) - (float) Math.floor(t * 2f);
		return (float) Math.sin(Math.PI * local) * (1f - 0.35f * t);
	}

	/**
	 * Alpha is clamped to [0, 1] before replacing the top byte: GOLD at 0.5 becomes 0x80FFAA00.
	 */
	static int withAlpha(int color, float alpha) {
		int a = Math.round(Math.max(0, Math.min(1, alpha)) * 255);
		return (a << 24) | (color & 0x00FFFFFF);
	}
}
