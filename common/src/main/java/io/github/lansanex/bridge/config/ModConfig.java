/*
 * Declares the mod's TOML settings and binds them to a file in the platform config directory. A
 * static initializer registers each value with its default and comment. Values go under a Discord
 * table and a Messages table, and the spec is built last. load() opens the file and passes it to
 * SPEC.bake. The event handlers and DiscordWebhook read the resulting values through get().
 */
package io.github.lansanex.bridge.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import io.github.lansanex.bridge.platform.Services;

import java.nio.file.Path;

public class ModConfig {

    private final static String CONFIG_FILE_NAME = "bridge.toml";

    /**
     * This is resolved when the class is initialized, so the platform service must already be
     * usable the first time ModConfig is touched.
     */
    private final static Path CONFIG_PATH = Services.PLATFORM.getConfigDirectory().resolve(CONFIG_FILE_NAME);

    // CONFIG BUILDER
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // CONFIG VALUES
    public static final ModConfigSpec.ConfigValue<String> BOT_TOKEN;
    public static final ModConfigSpec.ConfigValue<String> GUILD_ID;
    public static final ModConfigSpec.ConfigValue<String> CHANNEL_ID;
    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_URL;
    public static final ModConfigSpec.ConfigValue<String> SERVER_ICON_URL;
    public static final ModConfigSpec.ConfigValue<String> SERVER_INVITE_URL;

    public static final ModConfigSpec.ConfigValue<Boolean> GAME_MESSAGES;
    public static final ModConfigSpec.ConfigValue<Boolean> JOIN_LEAVE_MESSAGES;
    public static final ModConfigSpec.ConfigValue<Boolean> DEATH_MESSAGES;
    public static final ModConfigSpec.ConfigValue<Boolean> ADVANCEMENT_MESSAGES;

    // SPEC
    public static final ModConfigSpec SPEC;

    static {
        // Keys defined between this push and the matching pop below are nested under the Discord
        // table, and the pop closes it before Messages opens.
        BUILDER.push("Discord");

        // All connection settings default to empty strings, so a fresh file is written with blank
        // values that the server owner fills in.
        BOT_TOKEN = BUILDER
                .comment("Your Discord bot token. Don't make this public!")
                .define("botToken", "");
        GUILD_ID = BUILDER
                .comment("The server/guild ID that the bot should read from (used for reading messages and retrieving usernames).")
                .define("guildId", "");
        CHANNEL_ID = BUILDER
                .comment("The channel ID to read messages from.")
                .define("channelId", "");
        WEBHOOK_URL = BUILDER
                .comment("The webhook URL to relay Minecraft messages into.")
                .define("webhookURL", "");
        SERVER_ICON_URL = BUILDER
                .comment("The url to use as the webhook's icon in Discord. Optional, falls back to the [guildId]'s server icon.")
                .define("iconURL", "");
        // NeoForgeEventHandler skips the login link when this is empty and logs an error if it is
        // not a valid URI.
        SERVER_INVITE_URL = BUILDER
                .comment("An invite URL to your Discord server. Optional, is sent to players upon joining.")
                .define("inviteURL", "");

        BUILDER.pop();
        BUILDER.push("Messages");

        // NeoForgeEventHandler checks this flag together with each category flag, so false
        // silences join/leave, death and advancement relays. Chat relaying does not read any of
        // these flags.
        GAME_MESSAGES = BUILDER
                .comment("Whether to relay server messages (e.g. join/leave, deaths, and advancements) to Discord. Enabled by default. Overrides all other config options in this tab.")
                .define("gameMessagesEnable", true);
        JOIN_LEAVE_MESSAGES = BUILDER
                .comment("Whether to relay join/leave messages. Enabled by default.")
                .define("joinLeaveMessages", true);
        DEATH_MESSAGES = BUILDER
                .comment("Whether to relay death messages. Enabled by default.")
                .define("deathMessages", true);
        ADVANCEMENT_MESSAGES = BUILDER
                .comment("Whether to relay advancements. Enabled by default.")
                .define("advancementMessages", true);

        BUILDER.pop();
        // build() runs only after every define above, so the spec covers all of the values.
        SPEC = BUILDER.build();
    }

    public static void load() {
        // sync() performs saves on the calling thread, autosave() writes the file back when the
        // config changes, and preserveInsertionOrder() keeps keys in their insertion order.
        final CommentedFileConfig configData = CommentedFileConfig.builder(CONFIG_PATH)
                .sync()
                .autosave()
                .preserveInsertionOrder()
                .build();

        // The file is read before baking, so the spec is applied to the stored values.
        configData.load();
        SPEC.bake(configData);
    }

}
