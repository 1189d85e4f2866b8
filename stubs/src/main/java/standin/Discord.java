/*
 * Stand-in for Discord's servers: its REST API, webhook endpoint and gateway, for the real JDA and
 * discord-webhooks, with one bot, one guild with two channels, and one webhook. Settings: KEY=VALUE arguments.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.dv8tion.jda.api.utils.data.DataObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class Discord {
    private static final String BOT = "{\"id\":\"1000\",\"username\":\"Bridge\",\"bot\":true}";
    public final String token, guildId, channelId, webhookId, webhookToken, icon;
    /** The webhook posts received, in order. */
    public final BlockingQueue<DataObject> posts = new LinkedBlockingQueue<>();
    private long ids = 2000;
    private WebSocket bot;
    private int sequence;

    public Discord(Map<String, String> settings) {
        token = settings.getOrDefault("token", "stand-in-token");
        guildId = settings.getOrDefault("guild", "100");
        channelId = settings.getOrDefault("channel", "200");
        webhookId = settings.getOrDefault("webhook", "400");
        webhookToken = settings.getOrDefault("webhookToken", "stand-in-webhook");
        icon = settings.getOrDefault("icon", "a1b2c3");
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> settings = new HashMap<>();
        for (String arg : args) settings.put(arg.split("=", 2)[0], arg.split("=", 2)[1]);
        Discord discord = new Discord(settings);
        discord.start();
        System.out.println("Up. Commands: say NAME TEXT, sayin CHANNEL_ID NAME TEXT, bot NAME TEXT");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) discord.console(line);
    }

    /** Serves HTTPS on 127.0.0.1:443 and the gateway on 127.0.0.2:443, with the trust store as key store. */
    public void start() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        if (!new File(file).exists()) {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=discord.com", "-ext", "san=dns:discord.com,dns:gateway.discord.gg",
                    "-storetype", "PKCS12", "-validity", "3650", "-keystore", file, "-storepass", new String(password)).inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File(file), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        CountDownLatch listening = new CountDownLatch(1);
        WebSocketServer gateway = new WebSocketServer(new InetSocketAddress("127.0.0.2", 443)) {
            @Override
            public void onOpen(WebSocket connection, ClientHandshake handshake) {
                connection.send("{\"op\":10,\"d\":{\"heartbeat_interval\":41250}}");
            }

            @Override
            public void onMessage(WebSocket connection, String text) {
                DataObject message = DataObject.fromJson(text);
                if (message.getInt("op") == 1) connection.send("{\"op\":11}");
                // Every opcode but 1 and 2 is ignored, so a resume (op 6) gets no reply, while
                // Discord replays the missed events.
                if (message.getInt("op") != 2) return;
                // Only the token is checked, while Discord also requires intents and closes with
                // 4013 or 4014 when they are invalid or not allowed.
                if (!message.getObject("d").getString("token").equals(token)) {
                    connection.close(4004, "Authentication failed.");
                    return;
                }
                synchronized (Discord.this) {
                    bot = connection;
                    sequence = 0;
                }
                // This READY has no resume_gateway_url, which Discord's includes.
                dispatch("READY", """
                        {"v":10,"session_id":"stand-in","user":%s,"guilds":[{"id":"%s","unavailable":true}],"private_channels":[]}"""
                        .formatted(BOT, guildId));
                dispatch("GUILD_CREATE", """
                        {"id":"%s","name":"Stand-in","icon":"%s","owner_id":"300","member_count":2,"afk_timeout":300,
                        "members":[{"user":{"id":"300","username":"Owner"},"roles":[]},{"user":%s,"roles":[]}],
                        "channels":[{"id":"%s","type":0,"name":"general","position":0},{"id":"201","type":0,"name":"other","position":1}],
                        "roles":[],"threads":[],"emojis":[],"voice_states":[],"guild_scheduled_events":[]}"""
                        .formatted(guildId, icon, BOT, channelId));
            }

            @Override
            public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket connection, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                listening.countDown();
            }
        };
        gateway.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        gateway.setReuseAddr(true);
        gateway.start();
        listening.await();

        HttpsServer rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A wrong token gets status 401 but still the bot's JSON as the body, while Discord sends
        // an error object.
        rest.createContext("/api/v10/users/@me", exchange -> reply(exchange,
                ("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, BOT));
        rest.createContext("/api/v9/webhooks/", this::webhook);
        rest.start();
    }

    private void webhook(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/v9/webhooks/" + webhookId + "/" + webhookToken)) {
            reply(exchange, 404, "{\"message\":\"Unknown Webhook\",\"code\":10015}");
            return;
        }
        DataObject post = DataObject.fromJson(exchange.getRequestBody());
        // Always 204 with no body, even with wait=true, where Discord answers 200 with the created
        // message.
        reply(exchange, 204, "");
        String username = post.getString("username"), content = post.getString("content");
        System.out.printf("#general <%s> %s (avatar: %s)%n", username, content, post.getString("avatar_url", null));
        // Discord echoes the post into the channel as a message of the webhook's.
        dispatch("MESSAGE_CREATE", message(channelId, webhookId, username, true, content).put("webhook_id", webhookId).toString());
        posts.add(post);
    }

    public void console(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "say" -> say(channelId, words[1], words[2], false);
            case "bot" -> say(channelId, words[1], words[2], true);
            case "sayin" -> say(words[1], words[2].split(" ", 2)[0], words[2].split(" ", 2)[1], false);
            default -> System.out.println("Unknown command: " + line);
        }
    }

    public synchronized boolean botConnected() {
        return bot != null && bot.isOpen();
    }

    /** Posts in a channel as the guild member NAME; Owner is the guild's owner. */
    private void say(String channel, String name, String text, boolean isBot) {
        String id = name.equals("Owner") ? "300" : String.valueOf(name.hashCode() & 0xFFFFFF);
        dispatch("MESSAGE_CREATE", message(channel, id, name, isBot, text).put("member", Map.of("roles", List.of())).toString());
    }

    private synchronized DataObject message(String channel, String authorId, String author, boolean isBot, String content) {
        return DataObject.empty().put("id", ++ids).put("type", 0).put("channel_id", channel).put("guild_id", guildId).put("content", content)
                .put("author", Map.of("id", authorId, "username", author, "bot", isBot)).put("mentions", List.of()).put("mention_roles", List.of());
    }

    private synchronized void dispatch(String type, String data) {
        if (bot != null && bot.isOpen()) bot.send("{\"op\":0,\"s\":%d,\"t\":\"%s\",\"d\":%s}".formatted(++sequence, type, data));
    }

    /**
     * Sends no rate-limit headers, unlike Discord's REST replies.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
