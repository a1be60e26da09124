package grill24.fishtastic.companion.fabric;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.CompanionParty;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.player.Player;

/** Fabric backend: a player attachment, persistent + copied on death, synced to all players. */
public final class CompanionStorageImpl {
	private CompanionStorageImpl() {}

	private static final AttachmentType<CompanionParty> COMPANION = AttachmentRegistry.create(
		Fishtastic.id("companion"),
		builder -> {
			// The party survives saves and is carried over to the respawned player after death.
			builder.persistent(CompanionParty.CODEC).copyOnDeath();
			// Sync the party to every client.
			builder.syncWith(CompanionParty.STREAM_CODEC, AttachmentSyncPredicate.all());
		}
	);

	/** Force-load this attachment. */
	public static void register() {}

	/** {@link CompanionParty#EMPTY} when the player has none. */
	public static CompanionParty party(Player player) {
		// A player with no attachment reads as the empty party, never null.
		return player.getAttachedOrElse(COMPANION, CompanionParty.EMPTY);
	}

	/** Store {@code party}, or clear the attachment entirely when it is {@link CompanionParty#isEmpty empty}. */
	public static void setParty(Player player, CompanionParty party) {
		// An empty party is stored as no attachment, so party() and a never-set player look alike.
		if (party.isEmpty()) {
			player.removeAttached(COMPANION);
		} else {
			player.setAttached(COMPANION, party);
		}
	}
}
