// Stand-in for Minecraft's Player: a named player with an inventory and open menus.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final GameProfile profile;
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public @Nullable FishingHook fishing;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    @Override
    public float getEyeHeight() {
        // Fixed here; Minecraft's eye height follows pose, lower when crouching.
        return 1.62f;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    /** Puts the stack in this hand: the selected hotbar slot for the main hand; the stand-in player has no offhand. */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        }
    }

    /** Adds one to a custom statistic; the stand-in keeps no statistics. */
    public void awardStat(Identifier stat) {
    }

    /** Whether the player is looking through a spyglass. */
    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(Items.SPYGLASS);
    }

    /** Closes the open menu: the player's own inventory menu is open again. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    /** Throws a stack out of the player's hands; the stand-in world keeps no item entities. */
    public void drop(ItemStack stack, boolean randomly) {
    }
}
