/*
 * Starts the webhook client before the bot and shuts them down in reverse order, bot first, then
 * webhook.
 */
package io.github.lansanex.bridge;

import io.github.lansanex.bridge.discord.DiscordBot;
import io.github.lansanex.bridge.discord.DiscordWebhook;

public class CommonClass {
    public static void init() {
        DiscordWebhook.start();
        DiscordBot.start();
    }

    public static void shutdown() {
        DiscordBot.stop();
        DiscordWebhook.stop();
    }
}
