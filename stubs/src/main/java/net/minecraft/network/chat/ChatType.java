// Stand-in for Minecraft's ChatType: the server sends every chat message as plain chat.
package net.minecraft.network.chat;

public class ChatType {
    /**
     * Empty here; Minecraft's Bound carries the chat type and names.
     */
    public record Bound() {
    }
}
