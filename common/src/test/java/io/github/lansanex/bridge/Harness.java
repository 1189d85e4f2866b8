/*
 * Shared helpers for the loader tests. The static block copies System.err into LOG and starts
 * DISCORD once per JVM. start writes bridge.toml and boots a fresh MinecraftServer; stop sends
 * stop, waits, and drains late webhook posts. Tests drive the server with console lines, then read
 * what Discord received with post or assertPost and what players saw with see. The two assert
 * methods are scenarios shared by the Fabric and NeoForge tests.
 */
package io.github.lansanex.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.utils.data.DataObject;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import standin.Discord;

/** The Discord stand-in, once a test JVM, and the server stand-in, which loads the mod as its loader does. */
public class Harness {
    /**
     * Holds only the Discord table. Tests append either a [Messages] table or bare lines, and bare
     * lines such as inviteURL land in [Discord] because no header comes before them.
     */
    public static final String CONFIG = """
            [Discord]
            botToken = "stand-in-token"
            guildId = "100"
            channelId = "200"
            webhookURL = "https://discord.com/api/webhooks/400/stand-in-webhook"
            """;
    public static final String GUILD_ICON = "https://cdn.discordapp.com/icons/100/a1b2c3.png";
    public static final Discord DISCORD = new Discord(Map.of());
    public static MinecraftServer server;
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        PrintStream err = System.err;
        // Each byte goes both to LOG, for log(), and to the original stderr, so the console still
        // shows the output.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true));
        try {
            Files.createDirectories(Path.of("config"));
            DISCORD.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void start(String config) throws Exception {
        // With null the existing file stays, so a test can delete it first and see what the mod
        // writes.
        if (config != null) Files.writeString(Path.of("config", "bridge.toml"), config);
        // Cleared before boot so log() covers only this run.
        LOG.reset();
        server = new MinecraftServer();
        server.start();
    }

    public static void stop() throws Exception {
        server.console("stop");
        assertTrue(server.awaitStop(30));
        // The webhook client still sends what it had queued.
        while (DISCORD.posts.poll(500, TimeUnit.MILLISECONDS) != null) {
        }
    }

    /** Skips what players were shown until the given line, and returns it. */
    public static MinecraftServer.Shown see(String line) throws InterruptedException {
        // Lines before the match are consumed; 20 seconds with no new line ends the search with an
        // AssertionError.
        for (MinecraftServer.Shown shown; (shown = server.shown.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (shown.toString().equals(line)) return shown;
        }
        throw new AssertionError("not shown: " + line);
    }

    public static DataObject post() throws InterruptedException {
        DataObject post = DISCORD.posts.poll(20, TimeUnit.SECONDS);
        assertNotNull(post);
        return post;
    }

    public static void assertPost(String username, String avatar, String content) throws InterruptedException {
        DataObject post = post();
        assertEquals(Arrays.asList(username, avatar, content),
                Arrays.asList(post.getString("username"), post.getString("avatar_url", null), post.getString("content")));
    }

    public static String log() {
        return LOG.toString();
    }

    /** Each game event goes out as Server unless its toggle or gameMessagesEnable is off. */
    public static void assertGameEventsBehindToggles() throws Exception {
        List<String> events = List.of("join Steve", "die Steve fall", "advancement Steve goal Hot Stuff", "leave Steve");
        start(CONFIG);
        events.forEach(server::console);
        for (String text : List.of("Steve joined the game", "Steve hit the ground too hard", "Steve has reached the goal [Hot Stuff]", "Steve left the game")) {
            assertPost("Server", GUILD_ICON, text);
        }
        stop();
        // Runs twice: first with each toggle off, then with only the master switch off; both must
        // silence all four events.
        for (String messages : List.of("joinLeaveMessages = false\ndeathMessages = false\nadvancementMessages = false", "gameMessagesEnable = false")) {
            start(CONFIG + "[Messages]\n" + messages);
            server.console("join Alex");
            events.forEach(server::console);
            // Alex's join and the events were sent first, so if any had gone out it would be
            // polled here instead of the marker and fail.
            server.console("chat Alex marker");
            assertPost("Alex", "https://mc-heads.net/avatar/Alex", "marker");
            stop();
        }
    }

    /** The join notice, with the invite link unless the invite is malformed; iconURL is the icon. */
    public static void assertJoinNoticeAndInvite() throws Exception {
        String notice = "[Steve] This chat is bridged with Discord. Anything you publicly send here is visible to all members.";
        start(CONFIG + "inviteURL = \"https://discord.gg/bridge\"\niconURL = \"https://example.com/icon.png\"\n");
        server.console("join Steve");
        assertPost("Server", "https://example.com/icon.png", "Steve joined the game");
        see(notice);
        Component link = see("[Steve] The server being relayed to can be found here.").message().getSiblings().get(0);
        assertEquals(new ClickEvent.OpenUrl(URI.create("https://discord.gg/bridge")), link.getStyle().get("clickEvent"));
        stop();
        start(CONFIG + "inviteURL = \"not a url\"\n");
        server.console("join Steve");
        see(notice);
        server.console("chat Steve marker");
        // Polled directly rather than through see, so any invite line shown here would fail the
        // comparison.
        assertEquals("[all] <Steve> marker", server.shown.poll(20, TimeUnit.SECONDS).toString());
        assertTrue(log().contains("Invalid invite URL (not a url)!"));
        stop();
    }
}
