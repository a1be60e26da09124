// Stand-in for Gelatin UI's OpenMenuPayload: tells the client that the server opened a menu (its id and container id).
package io.github.currenj.gelatinui.network;

import io.github.currenj.gelatinui.registration.menu.MenuScreenRegistration;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;

public record OpenMenuPayload(int containerId, String menuId) implements CustomPacketPayload {
    public static final Type<OpenMenuPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("gelatinui", "open_menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenMenuPayload::containerId,
            ByteBufCodecs.STRING_UTF8, OpenMenuPayload::menuId,
            OpenMenuPayload::new);

    // Gelatin's own channel: on the client the message opens the screen bound to the menu id.
    static {
        ChannelBuilder.named(Identifier.fromNamespaceAndPath("gelatinui", "main")).networkProtocolVersion(1).simpleChannel()
                .messageBuilder(TYPE, NetworkDirection.PLAY_TO_CLIENT)
                .codec(STREAM_CODEC)
                .consumerNetworkThread((payload, context) -> context.enqueueWork(
                        () -> MenuScreenRegistration.open(payload.menuId(), payload.containerId())))
                .add();
    }

    @Override
    public Type<OpenMenuPayload> type() {
        return TYPE;
    }
}
