// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only the player, while Minecraft's class also owns the network connection.
 */
public record ServerGamePacketListenerImpl(ServerPlayer getPlayer) {
}
