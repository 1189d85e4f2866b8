/*
 * Relays messages from one configured Discord channel into Minecraft chat through a JDA bot. start
 * logs in, blocks until the gateway is ready and registers a listener that drops bot, webhook,
 * empty and off-channel messages before converting the rest and passing them to toMinecraft.
 * toMinecraft hands the broadcast to the server thread and raises the relaying flag around it,
 * which other code reads through isRelaying to avoid echoing the message back. stop and getUser do
 * nothing or return null when no bot was stored, as does getServerIcon when no icon URL is
 * configured.
 */
package io.github.lansanex.bridge.discord;

import io.github.lansanex.bridge.Constants;
import io.github.lansanex.bridge.config.ModConfig;
import io.github.lansanex.bridge.platform.Services;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.ImageProxy;
import net.dv8tion.jda.api.utils.cache.CacheFlag;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class DiscordBot {
	public static final Component DISCORD_FOOTER = Component.literal("Sent from ")
		.append(Component.literal("Discord").withStyle(ChatFormatting.BLUE));
	// True while a Discord message is being broadcast in game,
	// so that the resulting system message isn't sent back to Discord.
	private static volatile boolean relaying = false;
	/**
	 * Stays null when start catches an exception, because the assignment never completes.
	 */
	private static JDA instance;

	public static boolean isRelaying() {
		return relaying;
	}

	private static class DiscordListener extends ListenerAdapter {
		@Override
		public void onMessageReceived(MessageReceivedEvent event) {
			// Also drops this bot's own posts, so nothing loops back into the game.
			if (event.getAuthor().isBot()) return;

			// Messages with only attachments or embeds have empty raw content and are skipped.
			if (event.getMessage().getContentRaw().isEmpty()) return;

			if (event.isWebhookMessage()) return;

			// IDs are compared as strings, so a malformed configured ID matches no channel.
			if (!event.getChannel().getId().equals(ModConfig.CHANNEL_ID.get())) return;

			Component formattedContent = DiscordFormattingConverter.discordMessageToMinecraft(event.getMessage());
			// getMember is null outside a guild; there the account name is used instead of the
			// server nickname.
			String author = event.getMember() != null ? event.getMember().getEffectiveName() : event.getAuthor().getName();

			DiscordBot.toMinecraft(author, formattedContent);
		}
	}

	/** Start the Discord bot and wait until it is ready */
	public static void start() {
		try {
			// awaitReady blocks the calling thread until the connection is fully ready.
			instance = JDABuilder
				.createDefault(ModConfig.BOT_TOKEN.get(), GatewayIntent.MESSAGE_CONTENT, GatewayIntent.GUILD_MESSAGES, GatewayIntent.GUILD_MEMBERS)
				.disableCache(CacheFlag.VOICE_STATE, CacheFlag.EMOJI, CacheFlag.STICKER, CacheFlag.SOUNDBOARD_SOUNDS, CacheFlag.SCHEDULED_EVENTS)
				.addEventListeners(new DiscordListener())
				.build().awaitReady();
		} catch (IllegalArgumentException e) {
			Constants.LOG.error("Invalid bot token! Discord messages will not be relayed until server restart!");
		} catch (InterruptedException e) {
			Constants.LOG.error("Something weird happened... try again later?");
		}

		// Runs even when login failed and only warns: "1234" passes, "12ab" fails.
		if (!ModConfig.CHANNEL_ID.get().matches("\\d+")) {
			Constants.LOG.warn("Channel ID is invalid! Messages will not be relayed until server restart!");
		}
	}

	/** Gracefully stop the Discord bot */
	public static void stop() {
		if (instance != null) instance.shutdown();
	}

	@Nullable
	public static String getServerIcon() {
		// A non-empty configured URL takes priority over the guild's own icon.
		if (!ModConfig.SERVER_ICON_URL.get().isEmpty()) return ModConfig.SERVER_ICON_URL.get();
		if (instance == null) return null; // fail-safe
		Guild guild = instance.getGuildById(ModConfig.GUILD_ID.get());
		if (guild == null) return null;
		ImageProxy icon = guild.getIcon();
		if (icon != null) return icon.getUrl();
		return null;
	}

	@Nullable
	public static User getUser(String id) {
		if (instance == null) return null;
		return instance.getUserById(id);
	}

	/** Emit a message in game with minimal formatting from Discord */
	private static void toMinecraft(String author, Component content) {
		MinecraftServer server = Services.PLATFORM.getServer();
		// Messages arriving while no server is available are dropped.
		if (server == null) return;

		// Produces for example "<Alex> hello", with the blue name showing the footer on hover.
		MutableComponent minecraftMessage = Component.empty()
			.append(Component.literal("<" + author + ">")
				.withStyle(ChatFormatting.BLUE)
				.withStyle(Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(DISCORD_FOOTER)))
			)
			.append(Component.literal(" "))
			.append(content);

		// JDA calls the listener on its own threads; execute moves the broadcast onto the server
		// thread, and finally clears the flag even if broadcasting throws.
		server.execute(() -> {
			relaying = true;
			try {
				// false sends it as a chat line rather than an action bar overlay.
				server.getPlayerList().broadcastSystemMessage(minecraftMessage, false);
			} finally {
				relaying = false;
			}
		});
	}
}
