// Stand-in for Minecraft's LivingEntity: an entity with a head and body that turn.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float yHeadRot;
    private float yBodyRot;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity() {
    }

    protected LivingEntity(Level level) {
        super(level);
    }

    public void setYHeadRot(float yaw) {
        this.yHeadRot = yaw;
    }

    public void setYBodyRot(float yaw) {
        this.yBodyRot = yaw;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // Always empty here; Minecraft returns the stack held in that hand.
        return ItemStack.EMPTY;
    }

    /** Starts using (holding down use on) the item in this hand. */
    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }
}
