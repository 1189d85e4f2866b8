package io.github.lansanex.bridge.discord;

import io.github.lansanex.bridge.Constants;
import io.github.lansanex.bridge.config.ModConfig;
import io.github.lansanex.bridge.platform.Services;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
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
    public static final Component DISCORD_FOOTER =
            Component.literal("Sent from ").append(Component.literal("Discord").withStyle(ChatFormatting.BLUE));

    /**
     * True only while a Discord message is being broadcast. It is volatile so readers on other
     * threads see the current value.
     */
    private static volatile boolean relaying = false;
    public static boolean isRelaying() {
        return relaying;
    }

    private static JDA instance;

    private static class DiscordListener extends ListenerAdapter {
        @Override
        public void onMessageReceived(MessageReceivedEvent event) {
            // Drops messages from bots, including this one, and messages with empty raw content.
            if (event.getAuthor().isBot() || event.getMessage().getContentRaw().isEmpty()) return;
            // Webhook messages, the relay's own included, are dropped so Minecraft chat is not
            // echoed back. Only the configured channel is relayed.
            if (event.isWebhookMessage() || !event.getChannel().getId().equals(ModConfig.CHANNEL_ID.get())) return;

            Component formattedContent = DiscordFormattingConverter.discordMessageToMinecraft(event.getMessage());
            // Member is null outside a guild, so the account name is used instead.
            String author = event.getMember() != null ? event.getMember().getEffectiveName() : event.getAuthor().getName();
            toMinecraft(author, formattedContent);
        }
    }

    public static void start() {
        try {
            // MESSAGE_CONTENT is required to read message text. awaitReady blocks the calling
            // thread until the connection is ready.
            instance = JDABuilder.createDefault(ModConfig.BOT_TOKEN.get(),
                            GatewayIntent.MESSAGE_CONTENT,
                            GatewayIntent.GUILD_MESSAGES)
                    .disableCache(CacheFlag.VOICE_STATE, CacheFlag.EMOJI, CacheFlag.STICKER,
                            CacheFlag.SOUNDBOARD_SOUNDS, CacheFlag.SCHEDULED_EVENTS)
                    .addEventListeners(new DiscordListener())
                    .build()
                    .awaitReady();
        } catch (IllegalArgumentException e) {
            // On failure instance stays null; stop() and getServerIcon() both handle that.
            Constants.LOG.error("Invalid bot token! Discord messages will not be relayed until server restart!");
        } catch (InterruptedException e) {
            Constants.LOG.error("Something weird happened... try again later?");
        }

        // Only warns: a non-numeric ID never equals a channel ID, so the listener relays nothing.
        if (!ModConfig.CHANNEL_ID.get().matches("\\d+")) {
            Constants.LOG.warn("Channel ID is invalid! Messages will not be relayed until server restart!");
        }
    }

    public static void stop() {
        if (instance != null) instance.shutdown();
    }

    @Nullable
    public static String getServerIcon() {
        // A configured icon URL wins. Otherwise the guild icon is used, or null when there is no
        // client, guild or icon.
        if (!ModConfig.SERVER_ICON_URL.get().isEmpty())
            return ModConfig.SERVER_ICON_URL.get();
        if (instance == null) return null;
        Guild guild = instance.getGuildById(ModConfig.GUILD_ID.get());
        if (guild == null) return null;
        ImageProxy icon = guild.getIcon();
        if (icon != null) return icon.getUrl();
        return null;
    }

    private static void toMinecraft(String author, Component content) {
        MinecraftServer server = Services.PLATFORM.getServer();
        // No running server means the message is dropped.
        if (server == null) return;

        MutableComponent minecraftMessage = Component.empty()
                .append(Component.literal("<" + author + ">").withStyle(ChatFormatting.BLUE)
                        .withStyle(Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(DISCORD_FOOTER))))
                .append(Component.literal(" "))
                .append(content);

        // The broadcast runs on the server thread, not the JDA event thread. finally clears the
        // flag even if broadcasting throws.
        server.execute(() -> {
            relaying = true;
            try {
                server.getPlayerList().broadcastSystemMessage(minecraftMessage, false);
            } finally {
                relaying = false;
            }
        });
    }

}
