// Stand-in for Forge 1.20.1's ClientChatEvent (host not available here); posted by the chat screen before a line is sent.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.*;

@Cancelable
public class ClientChatEvent extends Event {
    private final String message;

    public ClientChatEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
