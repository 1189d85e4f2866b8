// Stand-in for NeoForge's ServerChatEvent.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;

/**
 * Has no message component and no cancelling, and the player accessor is player() rather than
 * getPlayer().
 */
public record ServerChatEvent(ServerPlayer player, String getRawText) {
    public String getUsername() {
        return player.getGameProfile().name();
    }
}
