/*
 * Forwards server chat to Discord through a webhook and tells joining players about the bridge.
 * register wires three Fabric events to private handlers. Player chat goes to the webhook under
 * the sender's name with a head avatar. System messages are filtered by translation key against
 * config toggles before being sent as "Server". Joins get one or two chat notices, run on the
 * server thread.
 */
package io.github.lansanex.bridge;

import io.github.lansanex.bridge.config.ModConfig;
import io.github.lansanex.bridge.discord.DiscordBot;
import io.github.lansanex.bridge.discord.DiscordWebhook;

import java.net.URI;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FabricEventHandler {

	protected static void register() {
		ServerMessageEvents.CHAT_MESSAGE.register(FabricEventHandler::onPlayerChatMessage);
		ServerMessageEvents.GAME_MESSAGE.register(FabricEventHandler::onSystemMessage);
		ServerPlayConnectionEvents.JOIN.register(FabricEventHandler::onPlayerJoin);
	}

	// Called when a player's chat message is sent publicly on the server
	private static void onPlayerChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params) {
		String username = sender.getGameProfile().name();
		// A fully filtered message puts the player's UUID in the avatar URL instead of the name.
		String avatarUrl = "https://mc-heads.net/avatar/" + (message.isFullyFiltered() ? sender.getUUID() : username);
		// Sends the plain signed text, not the decorated chat component.
		DiscordWebhook.send(username, avatarUrl, message.signedBody().content());
	}

	// Called when a message is shown in chat that isn't a player-sent message (death message, join/leave message, advancement message, etc.)
	private static void onSystemMessage(MinecraftServer server, Component message, boolean overlay) {
		// Drops every system message when game messages are disabled, or while
		// DiscordBot.isRelaying() is true.
		if (!ModConfig.GAME_MESSAGES.get() || DiscordBot.isRelaying()) return;
		// Non-translatable messages yield an empty key, which matches none of the prefixes below,
		// so they are always forwarded.
		String key = getTranslationKey(message);
		// Prefix matching lets one check cover variant keys, e.g. chat.type.advancement.task and
		// chat.type.advancement.goal.
		if (key.startsWith("chat.type.advancement") && !ModConfig.ADVANCEMENT_MESSAGES.get()) return;
		if ((key.startsWith("multiplayer.player.joined") || key.startsWith("multiplayer.player.left")) && !ModConfig.JOIN_LEAVE_MESSAGES.get()) return;
		if (key.startsWith("death") && !ModConfig.DEATH_MESSAGES.get()) return;
		DiscordWebhook.send("Server", DiscordBot.getServerIcon(), message.getString());
	}

	// Called when a player joins
	private static void onPlayerJoin(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server) {
		// Runs the messages as a task on the server's main thread rather than directly inside the
		// join callback.
		server.execute(() -> {
			handler.getPlayer().sendSystemMessage(
				Component.literal("This chat is bridged with ")
					.append(Component.literal("Discord").withStyle(ChatFormatting.BLUE))
					.append(Component.literal(". Anything you publicly send here is visible to all members."))
			);

			String invite = ModConfig.SERVER_INVITE_URL.get();
			// An empty invite setting skips the link message entirely.
			if (!invite.isEmpty()) {
				try {
					handler.getPlayer().sendSystemMessage(
						Component.literal("The server being relayed to can be found ")
							.append(Component.literal("here").withStyle(
								Style.EMPTY.withUnderlined(true).withColor(ChatFormatting.AQUA)
								.withClickEvent(new ClickEvent.OpenUrl(URI.create(invite)))
							))
							.append(Component.literal("."))
					);
				} catch (IllegalArgumentException ignored) {
					// URI.create throws IllegalArgumentException for a malformed URL; only the
					// link message is lost, since the bridge notice was already sent.
					Constants.LOG.error("Invalid invite URL ({})!", invite);
				}
			}
		});
	}

	/**
	 * Only the top-level contents are checked, so a translatable component nested inside a literal
	 * one yields an empty key.
	 */
	private static String getTranslationKey(Component message) {
		if (message.getContents() instanceof TranslatableContents translatable) {
			return translatable.getKey();
		}
		return "";
	}
}
