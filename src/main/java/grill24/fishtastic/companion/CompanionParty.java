/*
 * Holds a party as a list of three fish stacks. The static of() pads or trims any list to exactly
 * three, and both codecs and with() go through it. Parties are never changed in place: with()
 * returns a new party. Reads outside slots 0 to 2 return an empty stack instead of throwing.
 */
package grill24.fishtastic.companion;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A player's companion party: three slots of fish, slot 0 the lead. */
public record CompanionParty(List<ItemStack> slots) {
    /**
     * size() always reports this value, whatever list the record holds.
     */
    public static final int SIZE = 3;
    /**
     * An all-empty party, because of() pads an empty list to three EMPTY slots.
     */
    public static final CompanionParty EMPTY = of(List.of());
    /**
     * Decoding goes through of(), so a saved list of any length comes back as exactly three slots;
     * the optional codec lets empty slots be stored.
     */
    public static final Codec<CompanionParty> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf().xmap(CompanionParty::of, CompanionParty::slots);
    /**
     * list(SIZE) refuses wire lists longer than three, and of() pads shorter ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionParty> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(SIZE)), CompanionParty::slots,
            CompanionParty::of);

    /** A party of these stacks, padded with empty slots or cut to {@link #SIZE}. */
    public static CompanionParty of(List<ItemStack> stacks) {
        // min keeps subList in range, so five stacks keep slots 0 to 2 and one stack keeps only
        // slot 0.
        List<ItemStack> slots = new ArrayList<>(stacks.subList(0, Math.min(SIZE, stacks.size())));
        // A one-stack input gains two EMPTY slots here.
        while (slots.size() < SIZE) {
            slots.add(ItemStack.EMPTY);
        }
        // List.copyOf makes the result unmodifiable and rejects null elements, which is why with()
        // copies the list before setting a slot.
        return new CompanionParty(List.copyOf(slots));
    }

    public static boolean validSlot(int slot) {
        return slot >= 0 && slot < SIZE;
    }

    public ItemStack get(int slot) {
        // Examples: get(3) and get(-1) both return ItemStack.EMPTY.
        return validSlot(slot) ? slots.get(slot) : ItemStack.EMPTY;
    }

    public int size() {
        return SIZE;
    }

    public CompanionParty with(int slot, ItemStack stack) {
        List<ItemStack> next = new ArrayList<>(slots);
        // set throws for a slot outside 0 to 2, so callers check validSlot first.
        next.set(slot, stack);
        return of(next);
    }

    public boolean isEmpty() {
        // True for EMPTY and for any party whose three stacks are all empty.
        return slots.stream().allMatch(ItemStack::isEmpty);
    }

    /** The first empty slot, or -1 when the party is full. */
    public int firstEmpty() {
        // Scans from the lead slot, so slot 0 fills first.
        for (int slot = 0; slot < SIZE; slot++) {
            if (slots.get(slot).isEmpty()) {
                return slot;
            }
        }
        // The sentinel callers compare against to detect a full party.
        return Companions.FIRST_EMPTY;
    }
}
