/*
 * Tutorials menu: a column of buttons for the FAQ, replaying the fishing, encyclopedia and
 * companion guides, opening the quest book, and dismissing all tutorials. Tutorial actions go to
 * the server through `send`. Each button then either returns to the game, opens the related
 * screen, or goes back to the parent. `init` and `extractRenderState` compute `top` with the same
 * formula, so the title and wrapped description line up with the buttons that start at `top + 30`.
 * `description` is split once per `init` and reused every frame.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.client.companions.CompanionsScreen;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.RequestFishEncyclopediaPacket;
import grill24.fishtastic.network.RequestQuestLogPacket;
import grill24.fishtastic.network.TutorialActionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** The Tutorials menu: a readable FAQ plus a button per replayable guide. */
public final class TutorialHelpScreen extends Screen {
    private final Screen parent;
    /**
     * Help text wrapped to the current width. It is rebuilt in each `init`, so it follows window
     * resizes, and it is null before the first `init`.
     */
    private List<FormattedCharSequence> description;

    public TutorialHelpScreen(Screen parent) {
        super(Component.translatable("tutorial.fishtastic.help.title"));
        this.parent = parent;
    }

    /**
     * When there is no local player, the action is silently dropped instead of being sent.
     */
    public static void send(TutorialActionPacket.Action action) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            FishtasticTransport.sendToServer(new TutorialActionPacket(action));
        }
    }

    @Override
    protected void init() {
        int buttonWidth = 210;
        int x = this.width / 2 - buttonWidth / 2;
        // `top` centres a block 204 px tall but is clamped to at least 40, so the title at `top -
        // 25` stays on screen. For example, a height of 300 gives top 48, with the first button at
        // y 78.
        int top = Math.max(40, (this.height - 204) / 2);
        // The description wraps at 330 px, or at the screen width less 16 px per side if that is
        // narrower.
        int wrapWidth = Math.min(330, this.width - 32);
        this.description = this.font.split(Component.translatable("tutorial.fishtastic.help.body"), wrapWidth);
        int y = top + 30;

        this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.help.faq"),
                        b -> this.minecraft.setScreen(new TutorialFaqScreen(this)))
                .bounds(x, y, buttonWidth, 20).build());
        y += 24;

        // Closes to the game (`setScreen(null)`) rather than the parent, so the player can go fish
        // right away.
        Button fishing = this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.help.fishing"), b -> {
                    send(TutorialActionPacket.Action.REPLAY_FISHING);
                    this.minecraft.setScreen(null);
                })
                .bounds(x, y, buttonWidth, 20)
                .build());
        // The fishing replay is disabled while a minigame session is running, with a tooltip
        // explaining why. The check runs only in `init`, so the button updates only when the
        // screen is re-initialised.
        fishing.active = !FishingMinigameClientHandler.hasActiveSession();
        if (!fishing.active) {
            fishing.setTooltip(Tooltip.create(Component.translatable("tutorial.fishtastic.finish_catch")));
        }
        y += 24;

        this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.help.encyclopedia"), b -> {
                    send(TutorialActionPacket.Action.REPLAY_ENCYCLOPEDIA);
                    // The replay action is sent before the encyclopedia request.
                    FishtasticTransport.sendToServer(new RequestFishEncyclopediaPacket(true)); // open the Fishopedia
                })
                .bounds(x, y, buttonWidth, 20)
                .build());
        y += 24;

        this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.help.companions"), b -> {
                    send(TutorialActionPacket.Action.REPLAY_COMPANIONS);
                    CompanionsScreen.open(ItemStack.EMPTY, false); // open Companions
                })
                .bounds(x, y, buttonWidth, 20)
                .build());
        y += 24;

        // This is the only button here that sends no tutorial action, and it does not change the
        // screen itself.
        this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.help.quests"),
                        b -> FishtasticTransport.sendToServer(new RequestQuestLogPacket())) // asks the server to show the Quest Book
                .bounds(x, y, buttonWidth, 20)
                .build());
        y += 24;

        // Dismisses every tutorial, then returns to the parent instead of the game.
        this.addRenderableWidget(Button.builder(Component.translatable("tutorial.fishtastic.dismiss_all"), b -> {
                    send(TutorialActionPacket.Action.DISMISS_ALL);
                    this.onClose();
                })
                .bounds(x, y, buttonWidth, 20)
                .build());
        y += 24;

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(x, y, buttonWidth, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // This must stay identical to the formula in `init`, or the text drifts away from the
        // buttons. With top 48, the title sits at y 23 and the description lines at 40, 51 and 62.
        // About three lines fit before the first button at 78.
        int top = Math.max(40, (this.height - 204) / 2);
        graphics.centeredText(this.font, this.title, this.width / 2, top - 25, 0xFFFFFFFF);
        int y = top - 8;
        for (FormattedCharSequence line : this.description) {
            // Each wrapped line is centred on its own measured width, not on the wrap width.
            graphics.text(this.font, line, (this.width - this.font.width(line)) / 2, y, 0xFFCCCCCC);
            y += 11;
        }
    }

    @Override
    public void onClose() {
        // Used by both Done and dismiss-all. The parent may be any screen passed in by the caller.
        this.minecraft.setScreen(this.parent);
    }
}
