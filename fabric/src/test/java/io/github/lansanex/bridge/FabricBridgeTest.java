/*
 * Runs the Fabric-side tests of the bridge through Harness. Each test starts the server with a
 * config and drives it with console lines or with Fabric events run on the server thread. It then
 * checks the webhook posts and the lines shown to players. Beyond the shared scenarios, these
 * tests cover config writing, chat relay and system messages.
 */
package io.github.lansanex.bridge;

import static io.github.lansanex.bridge.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import io.github.lansanex.bridge.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class FabricBridgeTest {

    @Test
    void configIsWrittenWithEveryKeyAndReadAtEachStart() throws Exception {
        Path file = Path.of("config", "bridge.toml");
        // With no file present, the mod must write one holding every key.
        Files.deleteIfExists(file);
        start(null);
        stop();
        CommentedFileConfig written = CommentedFileConfig.of(file);
        written.load();
        for (String key : List.of("Discord.botToken", "Discord.guildId", "Discord.channelId", "Discord.webhookURL", "Discord.iconURL", "Discord.inviteURL",
                "Messages.gameMessagesEnable", "Messages.joinLeaveMessages", "Messages.deathMessages", "Messages.advancementMessages")) {
            // Discord keys default to an empty string and Messages keys to true, and each must
            // carry a comment.
            assertEquals(key.startsWith("Messages") ? true : "", written.get(key), key);
            assertNotNull(written.getComment(key), key);
        }
        // A string where a boolean belongs is replaced by the default, so deathMessages reads true
        // afterwards.
        start(CONFIG + "[Messages]\ndeathMessages = \"no\"\n");
        stop();
        assertEquals("200", ModConfig.CHANNEL_ID.get());
        assertEquals(true, ModConfig.DEATH_MESSAGES.get());
    }

    @Test
    void chatAndOtherSystemMessagesGoOutButNotWhatTheBotRelayed() throws Exception {
        start(CONFIG);
        server.console("join Steve");
        server.console("chat Steve hello");
        assertPost("Server", GUILD_ICON, "Steve joined the game");
        assertPost("Steve", "https://mc-heads.net/avatar/Steve", "hello");
        ServerPlayer steve = new ServerPlayer(server, "Steve");
        // The message is marked fully filtered yet is still expected to go out, with an avatar URL
        // built from the player's UUID rather than the name used for console chat above.
        server.execute(() -> ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(
                new PlayerChatMessage(new PlayerChatMessage.SignedBody("hidden"), true), steve, new ChatType.Bound()));
        assertPost("Steve", "https://mc-heads.net/avatar/" + steve.getUUID(), "hidden");
        // Other system messages go out too, but not the ones that the bot relayed.
        DISCORD.console("say Alex hi");
        // The relayed line must show in game first, so the next post being Restarting soon proves
        // that the line itself never went back to Discord.
        see("[all] <Alex> hi");
        server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal("Restarting soon"), false));
        assertPost("Server", GUILD_ICON, "Restarting soon");
        stop();
    }

    @Test
    void gameEventsGoOutBehindTheirToggles() throws Exception {
        assertGameEventsBehindToggles();
    }

    @Test
    void joiningPlayersAreToldOfTheBridgeAndTheInviteUnderTheIcon() throws Exception {
        assertJoinNoticeAndInvite();
    }
}
