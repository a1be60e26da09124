package grill24.fishtastic.companion;

import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.network.RemoveTankEntryPacket;
import grill24.fishtastic.tutorial.CompanionTutorialManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;

/** Server-side party edits; {@link #bond} moves fish from inventory, {@link #unequip} returns them. */
public final class Companions {
	private Companions() {
	}

	// ---- Menu sync ----

	/** Menu-driven slot assignment: sets the slot directly, without the bond gate or inventory checks. */
	public static void setFromMenu(ServerPlayer player, int slot, ItemStack fish) {
		// An empty stack clears the slot; otherwise only a single item is stored, whatever the
		// count passed in.
		CompanionStorage.set(player, slot, fish.isEmpty() ? ItemStack.EMPTY : fish.copyWithCount(1));
		if (!fish.isEmpty()) {
			// Slot 0 holds the lead.
			if (slot == 0) {
				CompanionTutorialManager.onLeadSelected(player);
			}
			CompanionTutorialManager.onEquipped(player);
		}
	}

	// ---- Bond / unequip ----

	public enum BondResult {
		BONDED,
		NOT_A_FISH,
		LOCKED,
		NOT_CARRIED,
		INVENTORY_FULL,
		PARTY_FULL
	}

	/** Bond into the first free slot. */
	public static BondResult bond(ServerPlayer player, ItemStack wanted) {
		return bond(player, wanted, FIRST_EMPTY);
	}

	/**
	 * Bond {@code wanted} into {@code slot} (or the first free slot when {@code -1}): take one from
	 * loose stacks / pile contents and swap it into the slot, returning whatever was there to the
	 * inventory. Preconditions are validated <em>before</em> touching the inventory, so a failure never
	 * leaves the old companion orphaned out of the party. Locked fish are rejected here.
	 */
	public static BondResult bond(ServerPlayer player, ItemStack wanted, int slot) {
		if (wanted.isEmpty() || !wanted.is(FishtasticItemTags.FISH)) {
			return BondResult.NOT_A_FISH;
		}
		// An out-of-range slot reports NOT_A_FISH, since BondResult has no separate value for it.
		if (slot != FIRST_EMPTY && !CompanionParty.validSlot(slot)) {
			return BondResult.NOT_A_FISH; // bad slot index
		}
		if (!CompanionBondGate.isUnlocked(player, wanted)) {
			return BondResult.LOCKED;
		}
		// FIRST_EMPTY is returned by firstEmpty() when the party has no free slot, so the same
		// sentinel doubles as the full signal.
		int target = slot == FIRST_EMPTY ? CompanionStorage.party(player).firstEmpty() : slot;
		if (target == FIRST_EMPTY) {
			return BondResult.PARTY_FULL;
		}
		ItemStack previous = CompanionStorage.get(player, target);
		// No room to return the swapped-out companion? Refuse before anything moves.
		if (!previous.isEmpty() && !hasRoomToReturn(player, previous)) {
			// Unless taking the incoming fish frees room for the displaced one.
			boolean freesSlot = false;
			// Scans the same slots, in the same order, that takeOneMatching uses, so the stack
			// checked here is the one that will be taken.
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack carried = player.getInventory().getItem(i);
				if (sameFish(carried, wanted)) {
					// A single loose copy in the 36 main slots empties its slot; a displaced fish of the
					// same kind can go where the incoming one came from.
					freesSlot = i < 36 && carried.getCount() == 1 || sameFish(previous, wanted);
					// Only the first matching stack matters, because that is the one
					// takeOneMatching shrinks.
					break;
				}
			}
			if (!freesSlot) {
				return BondResult.INVENTORY_FULL;
			}
		}
		// From here on the inventory changes, so every refusal must happen above this line.
		ItemStack taken = takeOneMatching(player, wanted);
		if (taken.isEmpty()) {
			// The fish is not in the inventory or any pile.
			return BondResult.NOT_CARRIED;
		}
		// equip hands the previous occupant to giveOrDrop, which the room check above has made
		// space for.
		equip(player, target, taken);
		// The swapped-out fish is back in the inventory - sync the open menu.
		syncInventory(player);
		return BondResult.BONDED;
	}

	/** Unequip {@code slot} back to the player's inventory. */
	public static boolean unequip(ServerPlayer player, int slot) {
		ItemStack current = CompanionStorage.get(player, slot);
		if (current.isEmpty()) {
			return false;
		}
		// The copy is taken before the slot is cleared, so the stack given back no longer depends
		// on what storage held.
		ItemStack returned = current.copy();
		CompanionStorage.set(player, slot, ItemStack.EMPTY);
		RemoveTankEntryPacket.giveOrDrop(player, returned);
		CompanionTutorialManager.onReturned(player);
		return true;
	}

	public enum UnequipResult {
		UNEQUIPPED,
		EMPTY,
		INVENTORY_FULL
	}

	/**
	 * Fully unequip: the fish must fit in the player's inventory FIRST. The slot is emptied only
	 * after that check passes - a full inventory leaves the party, and the fish, untouched.
	 */
	public static UnequipResult unequipToInventory(ServerPlayer player, int slot) {
		if (!CompanionParty.validSlot(slot) || CompanionStorage.get(player, slot).isEmpty()) {
			return UnequipResult.EMPTY;
		}
		// Only the 36 main slots are checked, while giveOrDrop may drop the fish if it still will
		// not fit.
		if (!hasRoomToReturn(player, CompanionStorage.get(player, slot))) {
			return UnequipResult.INVENTORY_FULL;
		}
		unequip(player, slot);
		syncInventory(player);
		return UnequipResult.UNEQUIPPED;
	}

	/**
	 * Push inventory changes made outside a click to the client while a menu other than the
	 * player's own inventory menu is open.
	 */
	private static void syncInventory(ServerPlayer player) {
		// The inventory menu is synced by the normal click path only while it is the open menu, so
		// any other open menu needs this explicit broadcast.
		if (player.containerMenu != player.inventoryMenu) {
			player.inventoryMenu.broadcastChanges();
		}
	}

	// ---- Slot swaps ----

	/** Swap two party slots' contents (a menu drag-drop reorder). Returns false if both are empty (nothing moved). */
	public static boolean swap(ServerPlayer player, int from, int to) {
		if (!CompanionParty.validSlot(from) || !CompanionParty.validSlot(to) || from == to) {
			return false;
		}
		// Both sides are copied before either set, so the second write cannot see the first one's
		// result.
		ItemStack a = CompanionStorage.get(player, from).copy();
		ItemStack b = CompanionStorage.get(player, to).copy();
		if (a.isEmpty() && b.isEmpty()) {
			return false;
		}
		CompanionStorage.set(player, from, b);
		CompanionStorage.set(player, to, a);
		// Lead selected = a fish now sits in slot 0.
		ItemStack newLead = from == 0 ? b : to == 0 ? a : ItemStack.EMPTY;
		if (!newLead.isEmpty()) {
			CompanionTutorialManager.onLeadSelected(player);
		}
		return true;
	}

	// ---- Shared helpers ----

	/** True when the player's 36 main inventory slots have room for {@code fish}. */
	public static boolean hasRoomToReturn(Player player, ItemStack fish) {
		if (fish.isEmpty()) {
			return true;
		}
		for (int i = 0; i < 36; i++) {
			ItemStack stack = player.getInventory().getItem(i);
			// A partial stack of the same fish counts as room only below its own cap, never above
			// 64 items.
			if (stack.isEmpty() || (sameFish(stack, fish) && stack.getCount() < Math.min(stack.getMaxStackSize(), 64))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sentinel slot index meaning "first free slot"; also returned by firstEmpty() when none is
	 * free.
	 */
	public static final int FIRST_EMPTY = -1;

	// ---- Rename ----

	/**
	 * Rename the companion in {@code slot}: sets the stack's custom-name component. Blank clears the
	 * name; longer names are cut to 32 characters. Returns false if the slot is empty.
	 */
	public static boolean rename(ServerPlayer player, int slot, String name) {
		ItemStack current = CompanionStorage.get(player, slot);
		if (current.isEmpty()) {
			return false;
		}
		ItemStack renamed = current.copy();
		// A null name is treated like a blank one and clears the custom name.
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.isEmpty()) {
			FishtasticItemData.setCustomName(renamed, null);
		} else {
			if (trimmed.length() > 32) {
				// Cuts by char count, so a 40-character name keeps its first 32 characters.
				trimmed = trimmed.substring(0, 32);
			}
			FishtasticItemData.setCustomName(renamed, Component.literal(trimmed));
		}
		CompanionStorage.set(player, slot, renamed);
		CompanionTutorialManager.onRenamed(player);
		return true;
	}

	/**
	 * Does no bond-gate, fish-tag or room checks; callers must validate first.
	 */
	public static void equip(ServerPlayer player, int slot, ItemStack fish) {
		// Replacing a companion in an occupied slot: the old one returns to the player.
		ItemStack previous = CompanionStorage.get(player, slot).copy();
		// Stored as a single item even if the given stack holds more.
		CompanionStorage.set(player, slot, fish.copyWithCount(1));
		RemoveTankEntryPacket.giveOrDrop(player, previous);
		// Slot 0 gaining a fish selects the lead.
		if (slot == 0) {
			CompanionTutorialManager.onLeadSelected(player);
		}
		CompanionTutorialManager.onEquipped(player);
	}

	/**
	 * Scans every inventory slot, not only the 36 main ones; the live stack is shrunk in place.
	 */
	static ItemStack takeOneMatching(ServerPlayer player, ItemStack wanted) {
		Inventory inventory = player.getInventory();
		// Loose stacks first, then piles.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (sameFish(stack, wanted)) {
				ItemStack one = stack.copyWithCount(1);
				stack.shrink(1);
				inventory.setChanged();
				return one;
			}
		}
		return takeOneFromPiles(player, wanted);
	}

	/**
	 * Take one {@code wanted} fish from inside a pile. Returns {@link ItemStack#EMPTY} if none is found.
	 */
	public static ItemStack takeOneFromPiles(ServerPlayer player, ItemStack wanted) {
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack pile = inventory.getItem(i);
			if (!pile.is(FishtasticItems.PILE_OF_FISH.value())) {
				continue;
			}
			BundleContents contents = FishtasticItemData.bundleContentsOrEmpty(pile);
			List<ItemStackTemplate> items = contents.items();
			for (int j = 0; j < items.size(); j++) {
				ItemStack fish = items.get(j).create();
				if (!sameFish(fish, wanted)) {
					continue;
				}
				List<ItemStackTemplate> rest = new ArrayList<>(items);
				// Example: an entry of 3 fish becomes 2; an entry of 1 is removed from the pile.
				if (fish.getCount() > 1) {
					rest.set(j, items.get(j).withCount(fish.getCount() - 1));
				} else {
					rest.remove(j);
				}
				if (rest.isEmpty()) {
					inventory.setItem(i, ItemStack.EMPTY);
				} else if (rest.size() == 1) {
					// A single remaining entry replaces the pile.
					inventory.setItem(i, rest.get(0).create());
				} else {
					// Two or more entries keep the pile; its stack is updated in place.
					FishtasticItemData.setBundleContents(pile, new BundleContents(rest));
				}
				inventory.setChanged();
				// Exactly one fish is returned even when the entry held several.
				return fish.copyWithCount(1);
			}
		}
		return ItemStack.EMPTY;
	}

	/** True when {@code candidate} is non-empty with the same item and data as {@code wanted}. */
	static boolean sameFish(ItemStack candidate, ItemStack wanted) {
		return !candidate.isEmpty() && FishtasticItemData.isSameItemSameData(candidate, wanted);
	}
}
