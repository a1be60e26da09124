// Stand-in for Minecraft's ChatComponent: the chat box; the messages shown are kept in order.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        // Kept without limit here; Minecraft drops the oldest beyond 100.
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }
}
