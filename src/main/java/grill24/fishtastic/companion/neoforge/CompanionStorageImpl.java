/*
 * Keeps each player's companion party in a NeoForge data attachment registered under the
 * fishtastic namespace. register must run on the mod event bus before party or setParty are used,
 * because COMPANION only resolves once the deferred registry has fired. party then reads the
 * stored value, and setParty replaces it.
 */
package grill24.fishtastic.companion.neoforge;

import grill24.fishtastic.companion.CompanionParty;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** NeoForge companion party storage via {@link AttachmentType}. */
public final class CompanionStorageImpl {
    private CompanionStorageImpl() {}

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "fishtastic");

    /**
     * Empty parties are left out of saved data, and the value is kept across death and synced to
     * clients.
     */
    private static final DeferredHolder<AttachmentType<?>, AttachmentType<CompanionParty>> COMPANION =
            ATTACHMENT_TYPES.register("companion", () -> AttachmentType.builder(() -> CompanionParty.EMPTY)
                    .serialize(CompanionParty.MAP_CODEC, p -> !p.isEmpty())
                    .copyOnDeath()
                    .sync(CompanionParty.STREAM_CODEC)
                    .build());

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    public static CompanionParty party(Player player) {
        return player.getData(COMPANION);
    }

    public static void setParty(Player player, CompanionParty party) {
        player.setData(COMPANION, party);
    }
}
