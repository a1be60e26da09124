/*
 * Client screen for the companion menu. It draws the party frames, a preview of how the party
 * groups, a status area and the player's slots, and it lets the player rename party fish, take
 * fish out of carried fish piles, and see why a species cannot be bonded. Renames and pile picks
 * go to the server as packets. Their outcomes come back through CompanionClientState, which
 * containerTick polls; containerTick also expires feedback and refreshes the buttons through
 * updateControls. While the companion tutorial is active, init shifts the container right to make
 * room for a guide panel, and containerTick rebuilds the widgets when that state changes. Bond
 * eligibility is looked up in QuestClientCache by item id, and refusals are shown as red flashes
 * timed in milliseconds while the click still goes to the base container handling.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.companion.CompanionBondUnlocks;
import grill24.fishtastic.companion.CompanionGroups;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.data.EncyclopediaTiers;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.menu.CompanionMenu;
import grill24.fishtastic.network.CompanionFeedbackPacket;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.OpenCompanionMenuPacket;
import grill24.fishtastic.network.RenameCompanionPacket;
import grill24.fishtastic.network.RequestFishEncyclopediaPacket;
import grill24.fishtastic.network.TakePileFishPacket;
import grill24.fishtastic.tutorial.CompanionTutorialStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class CompanionScreen extends AbstractContainerScreen<CompanionMenu> {
    private static final Identifier TEXTURE = Fishtastic.id("textures/gui/companions.png");
    /**
     * Texture coordinates and edge length of the 26-pixel party frame that surrounds each 16-pixel
     * party slot; (26 - 16) / 2 gives the 5-pixel margin used wherever a frame is positioned.
     */
    private static final int FRAME_U = 75, FRAME_V = 29, FRAME_SIZE = 26;
    private static final int TAB_W = 12, TAB_H = 8;
    /**
     * Vertical offsets from topPos: the one-line group preview, the first status line, and the
     * shared row used by both the name editor and the pile strip.
     */
    private static final int PREVIEW_Y = 66, STATUS_Y = 78, ROW_Y = 89;
    /**
     * Flash length in wall-clock milliseconds from Util.getMillis, not in ticks, so it plays at
     * the same speed whatever the tick rate.
     */
    private static final long FLASH_MS = 600;
    /**
     * Countdown in client ticks, decremented once per containerTick; at the standard 20 ticks per
     * second this is about five seconds.
     */
    private static final long FEEDBACK_TICKS = 100;

    private EditBox name;
    private Button save;
    private Button piles;
    private Button previous;
    private Button next;
    private Button tutorialSkip;
    private boolean guidedLayout;
    private int guideWidth;
    /**
     * Menu slot index of the party fish whose name is being edited, or -1 when the editor is
     * closed; updateControls shows the name box and save button only when this is 0 or more.
     */
    private int editing = -1;
    /**
     * Snapshot of the fish taken when the editor opened; containerTick compares it against the
     * live slot to close the editor once that fish moves or changes.
     */
    private ItemStack editingStack = ItemStack.EMPTY;
    private boolean pileView;
    private int page;
    private Component feedback = Component.empty(), feedbackHint = Component.empty();
    private boolean feedbackError;
    private long feedbackTicks;
    /**
     * Start time in milliseconds of a red flash for each menu slot index; 0 means the slot has
     * never flashed, and flash treats it as no flash.
     */
    private final long[] slotFlash = new long[39];
    /**
     * Flash start times for the nine visible columns of the pile strip, indexed by column rather
     * than by pile index.
     */
    private final long[] stripFlash = new long[9];

    public CompanionScreen(CompanionMenu menu, Inventory inventory, Component title) {
        // The image is 176 by 202 pixels; the inventory label is moved down to 108 to clear the
        // status and editor rows above it.
        super(menu, inventory, title, 176, 202);
        this.inventoryLabelY = 108;
    }

    /** Asks the server to open the companion menu for the given species. */
    public static void open(ItemStack species) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // A single-item copy is sent, so the caller's stack is left unchanged and its count
            // does not matter.
            FishtasticTransport.sendToServer(new OpenCompanionMenuPacket(species.copyWithCount(1)));
        }
    }

    @Override
    protected void init() {
        super.init();
        // The pending outcome is read and discarded, so a rename or bond result that arrived
        // before this init (including a layout rebuild) is never shown in the new layout.
        CompanionClientState.consumeRecentFeedback();
        guidedLayout = CompanionTutorialClientHandler.isActive();
        if (guidedLayout) {
            // The guide gets at most 150 pixels, minus the image width and 24 pixels of margin; on
            // a narrow window this can be small or negative, and that value is used as it is.
            guideWidth = Math.min(150, this.width - this.imageWidth - 24);
            // Centres the guide, a 12-pixel gap and the image as one block, then places the image
            // after the guide. Example: width 480 and guideWidth 150 give (480 - 176 - 150 - 12) /
            // 2 + 162 = 233, so the guide starts at 71.
            this.leftPos = ((this.width - this.imageWidth - guideWidth - 12) / 2) + guideWidth + 12;
        }
        // Sent on every init, including rebuilds triggered by a tutorial layout change.
        FishtasticTransport.sendToServer(new RequestFishEncyclopediaPacket(false));
        // The name box sits on the ROW_Y row at the same x as the pile strip; the two never show
        // together because openEditor leaves pile view and toggling piles closes the editor.
        this.name = new EditBox(this.font, this.leftPos + 8, this.topPos + ROW_Y + 1, 140, 16, text("name"));
        this.name.setMaxLength(32);
        addRenderableWidget(this.name);
        this.save = addRenderableWidget(Button.builder(Component.literal("✓"), button -> saveName())
                .bounds(this.leftPos + 152, this.topPos + ROW_Y + 1, 16, 16)
                .tooltip(Tooltip.create(text("save_name")))
                .build());
        // Toggling the pile view resets paging and drops any feedback or open editor, so the
        // shared row and status area start clean.
        this.piles = addRenderableWidget(Button.builder(text("piles"), button -> {
            this.pileView = !this.pileView;
            this.page = 0;
            clearFeedback();
            closeEditor();
        })
                .bounds(this.leftPos + 120, this.topPos + 4, 48, TAB_H + 4)
                .tooltip(Tooltip.create(text("pile_hint")))
                .build());
        this.previous = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            // The page is decremented without bounds here; updateControls immediately clamps it
            // into the valid range.
            this.page--;
            updateControls();
        }).bounds(this.leftPos + 8, this.topPos + 34, 22, 16).build());
        this.next = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.page++;
            updateControls();
        }).bounds(this.leftPos + 146, this.topPos + 34, 22, 16).build());
        // The skip button goes inside the guide panel. Its y set here is a first position only,
        // because the updateControls call at the end of init moves it to follow the guide's
        // computed height.
        if (guidedLayout) {
            int x = this.leftPos - guideWidth - 12;
            tutorialSkip = addRenderableWidget(Button.builder(
                            Component.translatable("tutorial.fishtastic.dismiss"),
                            button -> CompanionTutorialClientHandler.advance(true))
                    .bounds(x + 8, this.topPos + this.imageHeight - 23, guideWidth - 16, 20)
                    .build());
        }
        // A rebuild closes any open editor by index, and updateControls then hides the name box
        // and save button.
        this.editing = -1;
        updateControls();
    }

    private static Component text(String key) {
        return Component.translatable("screen.fishtastic.companion." + key);
    }

    @Override
    public void onClose() {
        // Closing the screen during the tutorial advances it with the same argument as the skip
        // button, so leaving counts as dismissing.
        if (CompanionTutorialClientHandler.isActive()) {
            CompanionTutorialClientHandler.advance(true);
        }
        super.onClose();
    }

    /**
     * Opens the rename editor for a party slot: empty slots are ignored, pile view is left because
     * the editor uses the same row, and the box is prefilled with the fish's custom name or left
     * blank when it has none.
     */
    public void openEditor(int slot) {
        ItemStack fish = this.menu.getSlot(slot).getItem();
        if (fish.isEmpty()) return;
        this.editing = slot;
        this.editingStack = fish.copy();
        this.pileView = false;
        clearFeedback();
        Component custom = FishtasticItemData.customName(fish);
        this.name.setValue(custom == null ? "" : custom.getString());
        setFocused(this.name);
        this.name.setFocused(true);
        updateControls();
    }

    /**
     * Only releases screen focus when the name box holds it, so focus on another widget is left
     * alone.
     */
    private void closeEditor() {
        this.editing = -1;
        this.editingStack = ItemStack.EMPTY;
        this.name.setFocused(false);
        if (getFocused() == this.name) setFocused(null);
        updateControls();
    }

    private void saveName() {
        if (this.editing < 0) return;
        // Sends the slot index and the raw box text, which may be empty. The editor closes right
        // away without waiting for a reply, and the result returns later as feedback in
        // containerTick.
        FishtasticTransport.sendToServer(new RenameCompanionPacket(this.editing, this.name.getValue()));
        closeEditor();
    }

    public int editingSlot() {
        return this.editing;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The first Escape only closes the editor; a second Escape reaches the base handler and
        // closes the screen.
        if (event.isEscape() && this.editing >= 0) {
            closeEditor();
            return true;
        }
        if (event.isEscape()) {
            return super.keyPressed(event);
        }
        // While the name box has focus and accepts input, Enter or another confirmation key saves,
        // and every other key is consumed, including the inventory key that would otherwise close
        // the screen.
        if (this.name.isFocused() && this.name.canConsumeInput()) {
            if (event.isConfirmation()) {
                saveName();
                return true;
            }
            // Typed keys stay in the name box instead of triggering inventory shortcuts.
            this.name.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // rebuildWidgets runs init again, which recomputes leftPos and creates new widgets. It
        // waits for an empty cursor so the layout does not shift under an item being carried, and
        // it returns so the rest of the tick runs against the new widgets next time.
        if (this.guidedLayout != CompanionTutorialClientHandler.isActive()
                && this.menu.getCarried().isEmpty()) {
            // Switch between guided and plain layout only once the cursor is empty.
            rebuildWidgets();
            return;
        }
        // Closes the editor when the edited slot no longer holds a fish matching the snapshot, for
        // example after the fish was taken out or swapped by a click.
        if (this.editing >= 0 && !FishtasticItemData.matches(
                this.menu.getSlot(this.editing).getItem(), this.editingStack)) {
            closeEditor();
        }
        // Show the outcome of the last rename or bond.
        CompanionFeedbackPacket.Outcome outcome = CompanionClientState.consumeRecentFeedback();
        if (outcome != null) {
            // The outcome's enum name, lowercased, forms the translation key suffix, and every
            // outcome except BONDED and RENAMED is shown in the error colour.
            setFeedback(Component.translatable(
                            "screen.fishtastic.encyclopedia.companions.feedback."
                                    + outcome.name().toLowerCase(Locale.ROOT)),
                    outcome != CompanionFeedbackPacket.Outcome.BONDED
                            && outcome != CompanionFeedbackPacket.Outcome.RENAMED);
        }
        // The pre-decrement only runs while the counter is positive, so feedback set by
        // setFeedback clears on the hundredth tick and a zero counter stays at zero.
        if (this.feedbackTicks > 0 && --this.feedbackTicks == 0) {
            clearFeedback();
        }
        updateControls();
    }

    private void setFeedback(Component message, boolean error) {
        this.feedback = message;
        // Clears the hint each time new feedback is set; refused sets its hint after calling this,
        // and that order keeps the hint.
        this.feedbackHint = Component.empty();
        this.feedbackError = error;
        this.feedbackTicks = FEEDBACK_TICKS;
    }

    private void clearFeedback() {
        this.feedback = this.feedbackHint = Component.empty();
        this.feedbackTicks = 0;
    }

    /**
     * Recomputes widget visibility and activity from the current editor, pile view, cursor and
     * tutorial state; it runs every tick as well as after every state change here.
     */
    private void updateControls() {
        boolean cursorEmpty = this.menu.getCarried().isEmpty();
        if (this.guidedLayout && this.tutorialSkip != null) {
            this.tutorialSkip.visible = CompanionTutorialClientHandler.isActive();
            this.tutorialSkip.active = !CompanionTutorialClientHandler.awaitingReply();
            this.tutorialSkip.setY(this.topPos + tutorialGuideHeight() - 28);
        }
        this.name.visible = this.save.visible = this.editing >= 0;
        // Pile toggling needs an empty cursor and either pile fish to show or the view already
        // open, so an open view can still be closed after the piles run out.
        this.piles.active = cursorEmpty && (!pileFish().isEmpty() || this.pileView);
        this.previous.visible = this.next.visible = this.pileView;
        // Ceiling division into pages of nine with at least one page. Example: 10 groups give (10
        // + 8) / 9 = 2 pages, and 0 groups give 1, so page is clamped to 0.
        int pages = Math.max(1, (pileFish().size() + 8) / 9);
        this.page = Math.max(0, Math.min(this.page, pages - 1));
        this.previous.active = cursorEmpty && this.page > 0;
        this.next.active = cursorEmpty && this.page < pages - 1;
    }

    private boolean unlocked(ItemStack fish) {
        // Eligibility is keyed by the item's registry id, so every stack of a species shares the
        // same status whatever its components.
        return QuestClientCache.isBondUnlocked(BuiltInRegistries.ITEM.getKey(fish.getItem()));
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput containerInput) {
        // The refusal check only adds sound, message and flashes; the base slotClicked still runs
        // afterwards with the same arguments.
        if (slot != null) refuseUnbonded(slot, button, containerInput);
        super.slotClicked(slot, slotId, button, containerInput);
    }

    /**
     * Works out which fish would land in which party slot. A direct click on a party slot uses the
     * carried stack for PICKUP, or for SWAP the player inventory item at the index in button. A
     * shift-click from another slot targets the first empty party slot. Any other input, or a
     * party slot click with another input type, leaves the fish empty and so ends without a
     * refusal.
     */
    private void refuseUnbonded(Slot slot, int button, ContainerInput containerInput) {
        ItemStack fish = ItemStack.EMPTY;
        int target = -1;
        int source = -1;
        if (CompanionMenu.isPartySlot(slot.index)) {
            if (containerInput == ContainerInput.PICKUP) {
                fish = this.menu.getCarried();
            } else if (containerInput == ContainerInput.SWAP) {
                fish = this.minecraft.player.getInventory().getItem(button);
            }
            target = slot.index;
        } else if (containerInput == ContainerInput.QUICK_MOVE && slot.hasItem()) {
            // Stops at the first empty party slot; if every party slot is full, target stays -1
            // and nothing is flagged.
            for (int i = 0; i < CompanionParty.SIZE && target < 0; i++) {
                if (!this.menu.getSlot(i).hasItem()) target = i;
            }
            fish = slot.getItem();
            source = slot.index;
        } else {
            return;
        }
        // Only a non-fish item, an eligible species, or a move with no party target exits here
        // without a refusal.
        if (target < 0 || !fish.is(FishtasticItemTags.FISH) || unlocked(fish)) return;
        // Flash the target party slot and, for shift-clicks, the source slot too.
        long now = Util.getMillis();
        this.slotFlash[target] = now;
        if (source >= 0) this.slotFlash[source] = now;
        refused(fish);
    }

    /**
     * Plays a refusal sound and explains what unlocks bonding with this species: the quest hint
     * for unlisted species, otherwise the number of catches still needed.
     */
    private void refused(ItemStack fish) {
        this.minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.6F));
        Identifier species = BuiltInRegistries.ITEM.getKey(fish.getItem());
        Component speciesName = fish.getItem().getName(fish);
        Component message;
        // Unlisted species unlock through a quest, so the quest message is shown instead of a
        // catch count.
        if (CompanionBondUnlocks.isUnlisted(species)) {
            message = Component.translatable(
                    "screen.fishtastic.companion.not_bonded_quest", speciesName);
        } else {
            FishEncyclopediaEntry.UnlockThresholds thresholds = EncyclopediaTiers.thresholdsFor(
                    this.minecraft.level.registryAccess(), species);
            // The required catch count is the highest threshold across all reward sections, or 0
            // when there are none. Example: thresholds 3, 5 and 10 with 4 catches recorded leave
            // 10 - 4 = 6 remaining; with 10 or more catches the generic not_bonded text is used
            // instead.
            int required = Arrays.stream(EncyclopediaRewardSection.values())
                    .mapToInt(section -> section.threshold(thresholds)).max().orElse(0);
            int remaining = required - FishEncyclopediaClientCache.getCatchCount(species);
            message = remaining > 0
                    ? Component.translatable("screen.fishtastic.companion.not_bonded_catch",
                    remaining, speciesName)
                    : text("not_bonded");
        }
        setFeedback(message, true);
        this.feedbackHint = text("not_bonded_how");
    }

    /**
     * Returns a red strength over a 600 ms window, or 0 outside it.
     */
    private static float flash(long start, long now) {
        if (start == 0) return 0.0F;
        float t = (now - start) / (float) FLASH_MS;
        if (t < 0.0F || t >= 1.0F) return 0.0F;
        // Pulses twice while fading out.
        float local = t * 2.0F - (float) Math.floor(t * 2.0F);
        return (float) Math.sin(Math.PI * local) * (1.0F - 0.35F * t);
    }

    public boolean isFlashing(int menuSlot) {
        // Uses the same window as flash, but as a yes or no test for other callers.
        return this.slotFlash[menuSlot] != 0
                && Util.getMillis() - this.slotFlash[menuSlot] < FLASH_MS;
    }

    private static int red(float strength) {
        // Strength is clamped to 0 through 1 and mapped to alpha 0 through 176, so even a full
        // flash leaves the slot partly visible.
        return ARGB.color(Math.round(Mth.clamp(strength, 0.0F, 1.0F) * 176.0F), 224, 36, 36);
    }

    private void redSlot(GuiGraphicsExtractor graphics, Slot slot, float strength) {
        int x = this.leftPos + slot.x;
        int y = this.topPos + slot.y;
        // The fill uses 0.8 of the strength, while the frame outlines use 1.4, which reaches full
        // alpha sooner after clamping. The -5 offset lines the outlines up with the 26-pixel frame
        // drawn in extractBackground.
        graphics.fill(x, y, x + 16, y + 16, red(strength * 0.8F));
        if (CompanionMenu.isPartySlot(slot.index)) {
            int frameX = x - 5;
            int frameY = y - 5;
            // Two outlines around the party frame.
            graphics.outline(frameX - 1, frameY - 1, FRAME_SIZE + 2, FRAME_SIZE + 2, red(strength * 1.4F));
            graphics.outline(frameX, frameY, FRAME_SIZE, FRAME_SIZE, red(strength * 1.4F));
        }
    }

    @Override
    public void extractCarriedItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // All overlays are drawn before super, so the carried item is painted over them.
        if (this.guidedLayout) extractTutorialHighlights(graphics);
        // Carrying an unbonded fish flags the party slot under the cursor.
        ItemStack carried = this.menu.getCarried();
        // Hovering a party slot while holding a locked fish tints it at a constant half strength,
        // as a warning before any click.
        if (this.hoveredSlot != null
                && CompanionMenu.isPartySlot(this.hoveredSlot.index)
                && carried.is(FishtasticItemTags.FISH)
                && !unlocked(carried)) {
            redSlot(graphics, this.hoveredSlot, 0.5F);
        }
        long now = Util.getMillis();
        // Iterates over all 39 flash entries and looks each one up as a menu slot index.
        for (int i = 0; i < this.slotFlash.length; i++) {
            float strength = flash(this.slotFlash[i], now);
            if (strength > 0.0F) redSlot(graphics, this.menu.getSlot(i), strength);
        }
        if (this.pileView) {
            for (int col = 0; col < this.stripFlash.length; col++) {
                float strength = flash(this.stripFlash[col], now);
                // x + 8 matches the item position inside the strip cells, which are drawn from x +
                // 7 with a one-pixel border.
                int x = this.leftPos + 8 + col * 18;
                int y = this.topPos + ROW_Y + 1;
                if (strength > 0.0F) {
                    graphics.fill(x, y, x + 16, y + 16, red(strength));
                }
            }
        }
        super.extractCarriedItem(graphics, mouseX, mouseY);
    }

    /**
     * Scans the whole inventory for fish piles on every call and keeps only fish-tagged contents,
     * then groups them with CarriedFish.group. It is called several times per frame and per tick,
     * so its order decides which group sits on which page and column.
     */
    private List<CarriedFish.Group> pileFish() {
        List<ItemStack> fish = new ArrayList<>();
        if (this.minecraft.player == null) return List.of();
        Inventory inventory = this.minecraft.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(FishtasticItems.PILE_OF_FISH.value())) continue;
            for (ItemStackTemplate template : FishtasticItemData.bundleContentsOrEmpty(stack).items()) {
                ItemStack item = template.create();
                if (item.is(FishtasticItemTags.FISH)) fish.add(item);
            }
        }
        return CarriedFish.group(fish);
    }

    /**
     * Maps a point on the strip to an index into pileFish on the current page. Example: 40 pixels
     * right of the strip start on page 1 gives column 40 / 18 = 2 and index 11. The result can
     * exceed the list size, so callers check bounds.
     */
    private int pileIndex(double x, double y) {
        if (!this.pileView
                || x < this.leftPos + 8
                || x >= this.leftPos + 8 + 18 * 9
                || y < this.topPos + ROW_Y
                || y >= this.topPos + ROW_Y + 18) {
            return -1;
        }
        return this.page * 9 + (int) (x - this.leftPos - 8) / 18;
    }

    public void clickPile(int index) {
        List<CarriedFish.Group> fish = pileFish();
        // Does nothing while an item is on the cursor or for an index outside the current groups.
        if (!this.menu.getCarried().isEmpty() || index < 0 || index >= fish.size()) return;
        ItemStack chosen = fish.get(index).representative();
        if (!unlocked(chosen)) {
            // Flash the refused column of the pile strip.
            this.stripFlash[index % 9] = Util.getMillis();
            refused(chosen);
            return;
        }
        // Asks for a single fish of the group's representative type, whatever the group's total
        // count.
        FishtasticTransport.sendToServer(new TakePileFishPacket(chosen.copyWithCount(1)));
    }

    // Pencil tabs sit on the bottom edge of the party frames.
    private int tabX(int slot) {
        return this.leftPos + CompanionMenu.PARTY_SLOT_X[slot] + 2;
    }

    private int tabY() {
        // 34 + 26 - 5 = 55 pixels below topPos, which is the bottom edge of a frame whose top sits
        // at 29, so the 8-pixel tab hangs just below the frame.
        return this.topPos + 34 + FRAME_SIZE - 5;
    }

    /**
     * Returns the party slot whose tab contains the point, or -1.
     */
    private int tabAt(double x, double y) {
        for (int i = 0; i < CompanionParty.SIZE; i++) {
            if (x >= tabX(i) && x < tabX(i) + TAB_W && y >= tabY() && y < tabY() + TAB_H) return i;
        }
        return -1;
    }

    // Draws the rename tab with a small pixel-art pencil.
    private void extractPencilTab(GuiGraphicsExtractor graphics, int slot, int mouseX, int mouseY) {
        int x = tabX(slot);
        int y = tabY();
        boolean enabled = this.menu.getSlot(slot).hasItem();
        boolean open = this.editing == slot;
        boolean hovered = tabAt(mouseX, mouseY) == slot;
        int border = 0xFF373737;
        // Body colour priority is open editor, then disabled for an empty slot, then hover, then
        // the plain colour.
        int body = open ? 0xFFFFFFFF : !enabled ? 0xFF9A9A9A : hovered ? 0xFFE2E2E2 : 0xFFC6C6C6;
        graphics.fill(x, y, x + TAB_W, y + TAB_H, border);
        // The body is inset on the left, right and bottom only, so the border fill shows on three
        // sides.
        graphics.fill(x + 1, y, x + TAB_W - 1, y + TAB_H - 1, body);
        int ix = x + 3;
        int iy = y + 1;
        int tip = enabled ? 0xFF2B2B2B : 0xFF6A6A6A;
        int wood = enabled ? 0xFFE3B778 : 0xFF8A8A8A;
        int barrel = enabled ? 0xFFF4C430 : 0xFF8A8A8A;
        int shade = enabled ? 0xFFC9971C : 0xFF7A7A7A;
        int eraser = enabled ? 0xFFEE8899 : 0xFF8A8A8A;
        int eraserShade = enabled ? 0xFFC96478 : 0xFF7A7A7A;
        // Each entry is an x offset, a y offset and a colour, forming a diagonal pencil from the
        // tip at the lower left to the eraser at the upper right, with one shade pixel under each
        // barrel pixel.
        int[][] pixels = {{0, 5, tip}, {1, 4, wood}, {2, 3, barrel}, {3, 2, barrel},
                {4, 1, barrel}, {2, 4, shade}, {3, 3, shade}, {4, 2, shade},
                {5, 0, eraser}, {5, 1, eraserShade}};
        for (int[] p : pixels) {
            graphics.fill(ix + p[0], iy + p[1], ix + p[0] + 1, iy + p[1] + 1, p[2]);
        }
        // During the tutorial's rename step, tabs on occupied slots get the yellow tutorial
        // outline.
        if (this.guidedLayout && enabled && CompanionTutorialClientHandler.currentStep()
                == CompanionTutorialStep.RENAME) {
            graphics.outline(x - 1, y - 1, TAB_W + 2, TAB_H + 2, 0xFFFFDD44);
        }
    }

    /**
     * Built fresh from the current party slot contents, so the preview and header always follow
     * the slots as they are.
     */
    private CompanionParty shownParty() {
        List<ItemStack> slots = new ArrayList<>();
        for (int i = 0; i < CompanionParty.SIZE; i++) slots.add(this.menu.getSlot(i).getItem());
        return new CompanionParty(slots);
    }

    /**
     * Builds one localised phrase per companion group and joins them with the localised separator.
     * Shoals list their distinct species names in slot order, because the LinkedHashSet drops
     * repeats but keeps the order of first appearance; other kinds use only the leader's name.
     * Returns an empty string with no level or an empty party.
     */
    private String preview(CompanionParty party) {
        if (this.minecraft.level == null || party.isEmpty()) return "";
        List<String> parts = new ArrayList<>();
        for (CompanionGroups.Group group : CompanionGroups.of(party, this.minecraft.level.registryAccess())) {
            String species = party.get(group.leader()).getItem().getName(party.get(group.leader())).getString();
            if (group.kind() == CompanionGroups.Kind.SHOAL) {
                LinkedHashSet<String> names = new LinkedHashSet<>();
                for (int slot : group.slots()) names.add(party.get(slot).getItem().getName(party.get(slot)).getString());
                species = String.join(", ", names);
            }
            // The group kind's lowercased name selects the phrase, which takes the species text
            // and the group count.
            String key = "screen.fishtastic.companion.preview." + group.kind().name().toLowerCase(Locale.ROOT);
            parts.add(Component.translatable(key, species, group.count()).getString());
        }
        return String.join(text("preview.join").getString(), parts);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        if (this.guidedLayout) extractTutorialGuide(graphics);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
        CompanionParty party = shownParty();
        // The frame at FRAME_U is already part of the background texture, so it is not drawn again.
        for (int i = 0; i < CompanionParty.SIZE; i++) {
            // Centres each frame on its 16-pixel slot. A frame whose x offset equals FRAME_U would
            // be copied from the spot where the texture already shows it, so the blit is skipped
            // there.
            int frameX = this.leftPos + CompanionMenu.PARTY_SLOT_X[i] - (FRAME_SIZE - 16) / 2;
            int frameY = this.topPos + 34 - (FRAME_SIZE - 16) / 2;
            if (frameX - this.leftPos != FRAME_U) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, frameX, frameY, FRAME_U, FRAME_V, FRAME_SIZE, FRAME_SIZE, 256, 256);
            }
            // A white outline marks the frame of the fish being renamed.
            if (i == this.editing) graphics.outline(frameX - 1, frameY - 1, FRAME_SIZE + 2, FRAME_SIZE + 2, 0xFFFFFFFF);
            extractPencilTab(graphics, i, mouseX, mouseY);
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos + CompanionMenu.PARTY_SLOT_X[0] - 4, this.topPos + 30, 190, 0, 5, 4, 256, 256);
        Component header = text(party.isEmpty() ? "empty" : "your_party");
        // With a party, an 8-pixel icon and a 4-pixel gap are added to the width, so the icon and
        // the text are centred together.
        int headerWidth = this.font.width(header) + (party.isEmpty() ? 0 : 8 + 4);
        int headerX = this.leftPos + (this.imageWidth - headerWidth) / 2;
        if (!party.isEmpty()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, headerX, this.topPos + 19, 180, 0, 8, 7, 256, 256);
            headerX += 8 + 4;
        }
        graphics.text(this.font, header, headerX, this.topPos + 19, 0xFF404040, false);
        // The preview is cut to one 160-pixel line with no wrapping; the hover hint in
        // extractTooltip covers this line.
        String line = this.font.plainSubstrByWidth(preview(party), 160);
        if (!line.isEmpty()) {
            graphics.text(this.font, line, this.leftPos + (this.imageWidth - this.font.width(line)) / 2, this.topPos + PREVIEW_Y, 0xFF404040, false);
        }
        // The status wraps to up to three lines unless the name editor or pile strip uses that row.
        boolean feedbackShown = !this.feedback.getString().isEmpty();
        // Feedback takes priority; otherwise the pile view shows its prompt, and the area is
        // blank.
        Component status = feedbackShown ? this.feedback : (this.pileView ? text("choose_pile") : Component.empty());
        // The red colour is used only while feedback text is shown, so the pile prompt never
        // appears red.
        int statusColor = this.feedbackError && feedbackShown ? 0xFFB02020 : 0xFF404040;
        // Wrapped lines start at STATUS_Y 78 and sit 10 pixels apart, so only the first line fits
        // above ROW_Y 89 when the editor or strip fills that row, and the status is then cut to a
        // single line.
        if (this.editing < 0 && !this.pileView) {
            List<FormattedCharSequence> lines = new ArrayList<>(this.font.split(status, 160));
            if (feedbackShown && !this.feedbackHint.getString().isEmpty()) {
                lines.addAll(this.font.split(this.feedbackHint, 160));
            }
            for (int i = 0; i < Math.min(3, lines.size()); i++) {
                graphics.text(this.font, lines.get(i), this.leftPos + 8, this.topPos + STATUS_Y + i * 10, statusColor, false);
            }
        } else {
            graphics.text(this.font, this.font.plainSubstrByWidth(status.getString(), 160), this.leftPos + 8, this.topPos + STATUS_Y, statusColor, false);
        }
        // Tints matching stacks in the non-party slots, the ones indexed from CompanionParty.SIZE
        // upwards, when the menu has a highlighted species.
        if (this.menu.highlightedSpecies() != null) {
            for (int i = CompanionParty.SIZE; i < this.menu.slots.size(); i++) {
                Slot slot = this.menu.getSlot(i);
                if (slot.getItem().is(this.menu.highlightedSpecies())) {
                    graphics.fill(this.leftPos + slot.x, this.topPos + slot.y, this.leftPos + slot.x + 16, this.topPos + slot.y + 16, 0x446ACC81);
                }
            }
        }
        if (this.pileView) {
            List<CarriedFish.Group> fish = pileFish();
            for (int col = 0; col < 9; col++) {
                int x = this.leftPos + 7 + col * 18;
                // All nine cell backgrounds are drawn even on a short last page, so the strip
                // keeps its width.
                graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, this.topPos + ROW_Y, 7, 119, 18, 18, 256, 256);
                int index = this.page * 9 + col;
                if (index < fish.size()) {
                    CarriedFish.Group group = fish.get(index);
                    // The item shows the whole group's count through a copy, and locked species
                    // are dimmed with a translucent grey box.
                    ItemStack stack = group.representative().copyWithCount(group.count());
                    graphics.item(stack, x + 1, this.topPos + ROW_Y + 1);
                    graphics.itemDecorations(this.font, stack, x + 1, this.topPos + ROW_Y + 1);
                    if (!unlocked(stack)) graphics.fill(x + 1, this.topPos + ROW_Y + 1, x + 17, this.topPos + ROW_Y + 17, 0x88404040);
                }
            }
        }
    }

    /**
     * Draws the dark panel to the left of the image with a 12-pixel gap, then the title and body
     * wrapped to the panel width minus 16, 10 pixels per line with a 6-pixel gap between them.
     */
    private void extractTutorialGuide(GuiGraphicsExtractor graphics) {
        if (!CompanionTutorialClientHandler.isActive()) return;
        int x = this.leftPos - guideWidth - 12;
        int height = tutorialGuideHeight();
        graphics.fill(x, this.topPos, x + guideWidth, this.topPos + height, 0xF0101820);
        graphics.outline(x, this.topPos, guideWidth, height, 0xFF44CC88);
        int y = this.topPos + 9;
        for (FormattedCharSequence line : this.font.split(CompanionTutorialClientHandler.title(), guideWidth - 16)) {
            graphics.text(this.font, line, x + 8, y, 0xFFFFFFFF);
            y += 10;
        }
        y += 6;
        for (FormattedCharSequence line : this.font.split(tutorialBody(), guideWidth - 16)) {
            graphics.text(this.font, line, x + 8, y, 0xFFDDDDDD);
            y += 10;
        }
    }

    private Component tutorialBody() {
        // Replaces the tutorial's own body with the equip-from-pile prompt when the cursor is
        // empty, the piles hold fish, and menu slots 3 through 38 hold no fish that can be bonded.
        boolean needsPile = this.menu.getCarried().isEmpty()
                && !pileFish().isEmpty()
                && this.menu.slots.subList(3, 39).stream()
                .noneMatch(slot -> slot.getItem().is(FishtasticItemTags.FISH) && unlocked(slot.getItem()));
        return needsPile ? Component.translatable("tutorial.fishtastic.companion.equip_from_pile")
                : CompanionTutorialClientHandler.body();
    }

    private int tutorialGuideHeight() {
        int lines = this.font.split(CompanionTutorialClientHandler.title(), guideWidth - 16).size()
                + this.font.split(tutorialBody(), guideWidth - 16).size();
        // 16 pixels above the text, 10 per line, 6 for the gap and 28 for the skip button, which
        // updateControls places 28 pixels above the bottom. Example: one title line and four body
        // lines give 16 + 50 + 6 + 28 = 100.
        return 16 + lines * 10 + 6 + 28;
    }

    private void extractTutorialHighlights(GuiGraphicsExtractor graphics) {
        CompanionTutorialStep step = CompanionTutorialClientHandler.currentStep();
        // The piles button is outlined on the piles step, and on the equip steps whenever the
        // piles hold fish.
        if (step == CompanionTutorialStep.PILES
                || ((step == CompanionTutorialStep.EQUIP || step == CompanionTutorialStep.REEQUIP)
                && !pileFish().isEmpty())) {
            graphics.outline(this.piles.getX() - 1, this.piles.getY() - 1,
                    this.piles.getWidth() + 2, this.piles.getHeight() + 2, 0xFFFFDD44);
        }
        for (int i = 0; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.getSlot(i);
            boolean party = CompanionMenu.isPartySlot(i);
            boolean equip = step == CompanionTutorialStep.EQUIP
                    || step == CompanionTutorialStep.REEQUIP;
            // For party slots, empty ones are outlined while equipping, filled ones on the return
            // step, and the first slot on the lead step.
            boolean highlight = party && (equip && !slot.hasItem()
                    || (step == CompanionTutorialStep.RETURN && slot.hasItem())
                    || (step == CompanionTutorialStep.LEAD && i == 0));
            // Outside the party, eligible fish are outlined while equipping, pointing the player
            // at what can be moved in.
            if (!party && equip && slot.getItem().is(FishtasticItemTags.FISH)
                    && unlocked(slot.getItem())) {
                highlight = true;
            }
            if (highlight) {
                graphics.outline(this.leftPos + slot.x - 2, this.topPos + slot.y - 2,
                        20, 20, 0xFFFFDD44);
            }
        }
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        // Party slots get the lead note on slot 0 and a removal hint when occupied, and return
        // early so they never show the eligibility line.
        if (this.hoveredSlot != null && CompanionMenu.isPartySlot(this.hoveredSlot.index)) {
            if (this.hoveredSlot.index == 0) tooltip.add(text("lead"));
            if (!stack.isEmpty()) tooltip.add(Component.translatable(
                    "tutorial.fishtastic.companion.remove_hint"));
            return tooltip;
        }
        // Fish anywhere else show whether their species can be bonded, and piles show how to open
        // the pile view.
        if (stack.is(FishtasticItemTags.FISH)) tooltip.add(text(unlocked(stack) ? "eligible" : "locked"));
        if (stack.is(FishtasticItems.PILE_OF_FISH.value())) tooltip.add(text("pile_hint"));
        return tooltip;
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // Hovering the preview line, 160 pixels wide and one line tall, explains the groups, but
        // only when the party has any fish.
        if (mouseX >= this.leftPos + 8 && mouseX < this.leftPos + 168
                && mouseY >= this.topPos + PREVIEW_Y && mouseY < this.topPos + PREVIEW_Y + 10
                && !shownParty().isEmpty()) {
            graphics.setTooltipForNextFrame(this.font,
                    Component.translatable("tutorial.fishtastic.companion.groups_hint"),
                    mouseX, mouseY);
        }
        int tab = tabAt(mouseX, mouseY);
        // Tab tooltips are hidden while carrying an item.
        if (tab >= 0 && this.menu.getCarried().isEmpty()) {
            graphics.setTooltipForNextFrame(this.font,
                    text(this.menu.getSlot(tab).hasItem() ? "rename" : "rename_empty"), mouseX, mouseY);
        }
        int index = pileIndex(mouseX, mouseY);
        List<CarriedFish.Group> fish = pileFish();
        if (this.pileView && index >= 0 && index < fish.size()) {
            ItemStack stack = fish.get(index).representative();
            // Reuses the container tooltip for the representative and adds whether clicking will
            // take the fish or is locked; this needs the mutable list that
            // getTooltipFromContainerItem returns.
            List<Component> lines = getTooltipFromContainerItem(stack);
            lines.add(text(unlocked(stack) ? "click_pile" : "locked"));
            graphics.setTooltipForNextFrame(this.font, lines, stack.getTooltipImage(), mouseX, mouseY, FishtasticItemData.tooltipStyle(stack));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks on a pencil tab are always consumed, so they never reach the slot beneath. Only a
        // left-click on an occupied slot plays the click sound and toggles the editor.
        int tab = tabAt(event.x(), event.y());
        if (tab >= 0) {
            if (event.button() == 0 && this.menu.getSlot(tab).hasItem()) {
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                if (this.editing == tab) closeEditor();
                else openEditor(tab);
            }
            return true;
        }
        int index = pileIndex(event.x(), event.y());
        // Any click inside the visible strip is consumed, even past the last group; clickPile
        // ignores indices with no group.
        if (index >= 0) {
            if (event.button() == 0) clickPile(index);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Shows or hides the pile strip; showing it closes the editor because both use the same row,
     * while the page and any feedback stay as they are.
     */
    public void showPiles(boolean show) {
        this.pileView = show;
        if (show) closeEditor();
        updateControls();
    }

    /**
     * Goes through slotClicked so clicks from outside this screen get the same refusal feedback as
     * mouse clicks.
     */
    public void clickSlot(int index, int button, ContainerInput input) {
        slotClicked(this.menu.getSlot(index), index, button, input);
    }
}
