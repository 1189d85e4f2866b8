/*
 * Wraps one static webhook client that posts messages to the configured Discord webhook URL.
 * start() builds the client from the config, so ModConfig must be loaded before it runs. send()
 * does nothing while no client exists, and stop() closes the client.
 */
package io.github.lansanex.bridge.discord;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.WebhookClientBuilder;
import club.minnced.discord.webhook.send.AllowedMentions;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import io.github.lansanex.bridge.Constants;
import io.github.lansanex.bridge.config.ModConfig;

import org.jetbrains.annotations.Nullable;

public class DiscordWebhook {

    private static WebhookClient client;

    public static void start() {
        try {
            // setWait(false) builds a client that does not ask Discord to return the created
            // message after a send.
            client = new WebhookClientBuilder(ModConfig.WEBHOOK_URL.get()).setWait(false).build();
        } catch (IllegalArgumentException e) {
            // The client stays unset here, so every later send() returns immediately.
            Constants.LOG.error("Invalid webhook URL! Messages on Minecraft will not be sent to Discord until server restart!");
        }
    }

    public static void stop() {
        if (client != null) client.close();
    }

    public static void send(String nickname, @Nullable String avatarUrl, String content) {
        if (client == null) return;

        // Only user mentions are parsed; role, everyone and here mentions in relayed text are not
        // triggered.
        WebhookMessageBuilder builder = new WebhookMessageBuilder()
                .setUsername(nickname)
                .setAvatarUrl(avatarUrl)
                .setContent(content)
                .setAllowedMentions(new AllowedMentions()
                        .withParseUsers(true)
                        .withParseRoles(false)
                        .withParseEveryone(false));

        client.send(builder.build());
    }

}
