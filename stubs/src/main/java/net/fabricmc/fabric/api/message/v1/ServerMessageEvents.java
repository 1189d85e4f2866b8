// Stand-in for Fabric API's ServerMessageEvents.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    /**
     * Fabric API also has COMMAND_MESSAGE and the ALLOW_ events, absent here.
     */
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) -> listeners.forEach(listener -> listener.onChatMessage(message, sender, params)));
    public static final Event<GameMessage> GAME_MESSAGE = new Event<>(listeners -> (server, message, overlay) -> listeners.forEach(listener -> listener.onGameMessage(server, message, overlay)));

    public interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    public interface GameMessage {
        void onGameMessage(MinecraftServer server, Component message, boolean overlay);
    }
}
