/*
 * Shows a fixed list of fishing questions and answers as one block of text. Each answer can name
 * the player's current key bindings. `faqText` builds the whole block, and `init` places it in a
 * text widget between the title and a Done button. Closing the screen goes back to the screen that
 * opened it.
 */
package grill24.fishtastic.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FittingMultiLineTextWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A small readable Q&A screen for the frequently-asked fishing questions. */
public final class TutorialFaqScreen extends Screen {
    /**
     * These are key-binding ids, not key names. `Component.keybind` shows each one as whatever key
     * the player has bound, so the answers stay correct after the player rebinds a key.
     */
    private static final String KEY_IMPULSE = "key.fishtastic.fishing_minigame_impulse";
    private static final String KEY_QUESTS = "key.fishtastic.open_quest_log";
    private static final String KEY_FISHOPEDIA = "key.fishtastic.open_fish_encyclopedia";
    private static final String KEY_LEADERBOARDS = "key.fishtastic.open_leaderboards";
    private static final String KEY_BOND = "key.fishtastic.bond_companion";

    /** Question id plus the control keys its answer references (formatted into the answer's arguments). */
    private record Entry(String id, String... keys) {
    }

    /**
     * List order is display order. Each id gives the translation keys
     * `tutorial.fishtastic.faq.<id>.q` and `.a`. The entry's keys, in order, become the answer's
     * format arguments. For example, "books" passes quests, fishopedia and leaderboards as its
     * first, second and third arguments.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry("rod"),
            new Entry("bait"),
            new Entry("no_bait"),
            new Entry("load_bait"),
            new Entry("minigame", KEY_IMPULSE),
            new Entry("species", KEY_FISHOPEDIA),
            new Entry("nether"),
            new Entry("books", KEY_QUESTS, KEY_FISHOPEDIA, KEY_LEADERBOARDS),
            new Entry("tokens", KEY_QUESTS),
            new Entry("gear"),
            new Entry("tank"),
            new Entry("tank_use"),
            new Entry("piles"),
            new Entry("companion", KEY_BOND),
            new Entry("wild_fish")
    );

    /**
     * Restored by `onClose`, so this screen can be opened from any menu.
     */
    private final Screen parent;

    public TutorialFaqScreen(Screen parent) {
        super(Component.translatable("tutorial.fishtastic.faq.title"));
        this.parent = parent;
    }

    /** One text block: every question in gold, its answer below, separated by blank lines. */
    private static Component faqText() {
        MutableComponent text = Component.empty();
        for (int i = 0; i < ENTRIES.size(); i++) {
            Entry entry = ENTRIES.get(i);
            String prefix = "tutorial.fishtastic.faq." + entry.id();

            // The array has the same length as the entry's key list, so it is empty for entries
            // such as "rod" that reference no controls.
            Object[] keys = new Object[entry.keys().length];
            for (int k = 0; k < keys.length; k++) {
                keys[k] = Component.keybind(entry.keys()[k]);
            }

            // The separator goes before every entry except the first, so the block has no leading
            // or trailing blank lines.
            if (i > 0) {
                text.append("\n\n");
            }
            // The shared question and answer wrapper keys let a translation frame every entry the
            // same way. Gold is applied to the whole wrapped question, not only the inner text.
            text.append(Component.translatable("tutorial.fishtastic.faq.question", Component.translatable(prefix + ".q"))
                    .withStyle(ChatFormatting.GOLD));
            text.append("\n");
            text.append(Component.translatable("tutorial.fishtastic.faq.answer", Component.translatable(prefix + ".a", keys)));
        }
        return text;
    }

    @Override
    protected void init() {
        // Width is capped at 400 but keeps a 20 px margin on each side of narrow screens. For
        // example, a width of 320 gives 280, centred at x 20. Top 30 leaves room for the title at
        // y 12, and bottom `height - 36` stays above the Done button at `height - 28`.
        int areaWidth = Math.min(400, this.width - 40);
        int top = 30;
        int bottom = this.height - 36;
        FittingMultiLineTextWidget area = this.addRenderableWidget(new FittingMultiLineTextWidget(
                (this.width - areaWidth) / 2, top,
                areaWidth, bottom - top,
                faqText(), this.font));

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(this.width / 2 - 105, this.height - 28, 210, 20)
                .build());

        // Focus starts on the text area rather than the Done button.
        this.setInitialFocus(area);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Drawn after `super` so the title sits over the screen's background, centred at y 12
        // above the text area.
        graphics.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }
}
