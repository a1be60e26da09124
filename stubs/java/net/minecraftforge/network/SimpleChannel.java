// Stand-in for Forge's SimpleChannel: the messages a mod registers, each decoded from its bytes and handled
// on arrival (the game's packet listeners hand every custom payload to receive).
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("Network");
    /**
     * This stub keeps one map for every channel, while Forge keeps each channel's messages apart.
     */
    private static final Map<Identifier, Message<?>> MESSAGES = new HashMap<>();

    SimpleChannel() {
    }

    private record Message<T extends CustomPacketPayload>(NetworkDirection direction,
                                                          StreamCodec<RegistryFriendlyByteBuf, T> codec,
                                                          BiConsumer<T, CustomPayloadEvent.Context> handler) {
    }

    public <T extends CustomPacketPayload> MessageBuilder<T> messageBuilder(CustomPacketPayload.Type<T> type,
                                                                          NetworkDirection direction) {
        return new MessageBuilder<>(type, direction);
    }

    /** One message being registered. */
    public final class MessageBuilder<T extends CustomPacketPayload> {
        private final CustomPacketPayload.Type<T> type;
        private final NetworkDirection direction;
        private StreamCodec<RegistryFriendlyByteBuf, T> codec;
        private BiConsumer<T, CustomPayloadEvent.Context> handler;

        private MessageBuilder(CustomPacketPayload.Type<T> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<T> codec(StreamCodec<RegistryFriendlyByteBuf, T> codec) {
            this.codec = codec;
            return this;
        }

        public MessageBuilder<T> consumerNetworkThread(BiConsumer<T, CustomPayloadEvent.Context> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            if (MESSAGES.putIfAbsent(type.id(), new Message<>(direction, codec, handler)) != null) {
                throw new IllegalStateException("Message " + type.id() + " is already registered");
            }
        }
    }

    /**
     * Handles a payload that arrived travelling {@code direction}: it is written to bytes with its
     * registered codec and read back, and the copy is handed to the handler. Unregistered payloads and
     * payloads going the wrong way are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, NetworkDirection direction, CustomPayloadEvent.Context context) {
        Message<CustomPacketPayload> message = (Message<CustomPacketPayload>) MESSAGES.get(payload.type().id());
        if (message == null || message.direction() != direction) {
            LOGGER.warn("Dropped {} payload {}", direction, payload.type().id());
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        message.codec().encode(buf, payload);
        CustomPacketPayload copy = message.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after reading " + payload.type().id());
        }
        // The handler runs on whatever thread calls receive, while Forge runs
        // consumerNetworkThread handlers on the network thread.
        message.handler().accept(copy, context);
    }
}
