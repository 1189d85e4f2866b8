/*
 * Runs the NeoForge-side tests. Besides the shared Harness scenarios, they check that advancements
 * not announced in chat stay off Discord and that Discord messages show in game with formatting.
 * They also check that stop shuts down the webhook and the bot. Finally, a bad token, channel or
 * webhook must only disable its own direction of the relay.
 */
package io.github.lansanex.bridge;

import static io.github.lansanex.bridge.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.lansanex.bridge.discord.DiscordWebhook;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

import org.junit.jupiter.api.Test;

class NeoForgeBridgeTest {

    @Test
    void chatGoesOutButAdvancementsNotAnnouncedInChatDoNot() throws Exception {
        start(CONFIG);
        server.console("join Steve");
        // shouldAnnounceChat is false, so the post after the join must be the chat line, showing
        // the advancement sent nothing.
        DisplayInfo quiet = new DisplayInfo(Component.literal("Quiet"), AdvancementType.TASK, false);
        AdvancementHolder advancement = new AdvancementHolder("quiet", new Advancement(Optional.of(quiet), Optional.empty()));
        server.execute(() -> NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(new ServerPlayer(server, "Steve"), advancement)));
        server.console("chat Steve hello");
        assertPost("Server", GUILD_ICON, "Steve joined the game");
        assertPost("Steve", "https://mc-heads.net/avatar/Steve", "hello");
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

    @Test
    void discordMessagesShowInGameFormattedUntilStopShutsTheBotAndWebhookDown() throws Exception {
        start(CONFIG);
        server.console("join Steve");
        server.console("chat Steve echo");
        // Drains the join and chat posts before the Discord side is exercised.
        post();
        post();
        see("[all] <Steve> echo");
        // The bot's message, the one from channel 201 and the empty one must show nothing, so the
        // first line polled is the formatted one.
        for (String line : List.of("bot Robo beep", "sayin 201 Alex elsewhere", "say Alex ", "say Alex **bold** *it* _it_ __under__ ~~gone~~ <@300> <@999>")) {
            DISCORD.console(line);
        }
        MinecraftServer.Shown shown = server.shown.poll(20, TimeUnit.SECONDS);
        // User 300 is named Owner; 999 is unknown and stays as written.
        assertEquals("[all] <Alex> bold it it under gone @Owner <@999>", String.valueOf(shown));
        // The author is sibling 0 and the content is sibling 2 of the shown message.
        Component author = shown.message().getSiblings().get(0);
        assertEquals(ChatFormatting.BLUE, author.getStyle().get("color"));
        assertEquals("Sent from Discord", ((HoverEvent.ShowText) author.getStyle().get("hoverEvent")).value().getString());
        Component content = shown.message().getSiblings().get(2);
        assertEquals(List.of("bold", "itit", "under", "gone"),
                Stream.of("bold", "italic", "underlined", "strikethrough").map(setting -> styled(content, setting)).toList());
        assertTrue(DISCORD.botConnected());
        stop();
        // After stop the webhook refuses new sends.
        assertThrows(RejectedExecutionException.class, () -> DiscordWebhook.send("Server", null, "late"));
        // The bot disconnects asynchronously, so this polls up to 100 times at 100 ms, about ten
        // seconds.
        for (int i = 0; DISCORD.botConnected() && i < 100; i++) Thread.sleep(100);
        assertFalse(DISCORD.botConnected());
    }

    /**
     * Collects, depth first, the text of every part whose style sets the given setting to true.
     */
    private static String styled(Component component, String setting) {
        StringBuilder text = new StringBuilder(Boolean.TRUE.equals(component.getStyle().get(setting)) ? component.getContents().text() : "");
        component.getSiblings().forEach(sibling -> text.append(styled(sibling, setting)));
        return text.toString();
    }

    @Test
    void startMistakesAreLoggedAndTheOtherSideStillRelays() throws Exception {
        // An empty token and a non-numeric channel ID break the Discord-to-game side, yet joins
        // must still post through the webhook.
        start(CONFIG.replace("stand-in-token", "").replace("\"200\"", "\"general\""));
        assertTrue(log().contains("Invalid bot token!") && log().contains("Channel ID is invalid!"));
        server.console("join Steve");
        assertEquals("Steve joined the game", post().getString("content"));
        stop();
        // A bad webhook breaks the game-to-Discord side, yet Discord messages must still show in
        // game.
        start(CONFIG.replace("https://discord.com/api/webhooks/400/stand-in-webhook", "nonsense"));
        assertTrue(log().contains("Invalid webhook URL!"));
        DISCORD.console("say Alex hi");
        see("[all] <Alex> hi");
        stop();
    }
}
