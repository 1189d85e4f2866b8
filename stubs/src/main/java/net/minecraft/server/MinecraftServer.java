/*
 * Stand-in for a Minecraft dedicated server with Fabric and with NeoForge/FML: it loads the mod as
 * its loader does, fires the loaders' events and prints what players see ("[NAME] text", "[all] text").
 */
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.dv8tion.jda.api.utils.data.DataObject;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private static boolean modsLoaded;

    /** What players were shown, in order. */
    public final BlockingQueue<Shown> shown = new LinkedBlockingQueue<>();
    /**
     * Runs every submitted task on one executor thread; Minecraft instead drains queued tasks
     * between ticks of its own server thread.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final PlayerList playerList = new PlayerList();

    public record Shown(String to, Component message) {
        @Override
        public String toString() {
            return "[" + to + "] " + message.getString();
        }
    }

    public class PlayerList {
        public void broadcastSystemMessage(Component message, boolean overlay) {
            show("all", message);
            ServerMessageEvents.GAME_MESSAGE.invoker().onGameMessage(MinecraftServer.this, message, overlay);
        }
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        server.start();
        System.out.println("Done! Commands: join, leave, chat, die, advancement, stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = console.readLine();
            server.console(line == null ? "stop" : line);
        } while (line != null && !line.equals("stop"));
        server.awaitStop(60);
        System.exit(0);
    }

    /** Loads the mods once a process, then starts the server on its thread. */
    public void start() throws Exception {
        loadMods();
        thread.submit(() -> {
            // Only the started events fire here; Fabric API and NeoForge also fire starting events
            // before these.
            ServerLifecycleEvents.SERVER_STARTED.invoker().accept(this);
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
            return null;
        }).get();
    }

    private static synchronized void loadMods() throws Exception {
        if (modsLoaded) return;
        modsLoaded = true;
        Files.createDirectories(Path.of("config"));
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        // Fabric: the "server" entrypoints that each fabric.mod.json names.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            // Only server entrypoints run here; Fabric Loader also runs main entrypoints, before
            // them.
            for (Object entrypoint : DataObject.fromJson(url.openStream()).getObject("entrypoints").getArray("server")) {
                ((DedicatedServerModInitializer) Class.forName((String) entrypoint, true, loader).getConstructor().newInstance()).onInitializeServer();
            }
        }
        // NeoForge: the classes beside each neoforge.mods.toml (a classes folder), as FML scans a mod.
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String modId = new TomlParser().parse(url).<List<Config>>get("mods").get(0).get("modId");
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<String> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.map(file -> root.relativize(file).toString()).filter(name -> name.endsWith(".class")).toList();
            }
            for (String name : classes) {
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(Dist.DEDICATED_SERVER)) {
                    // Only a constructor taking IEventBus is tried here; FML also accepts
                    // constructors taking ModContainer or Dist.
                    type.getConstructor(IEventBus.class).newInstance(new IEventBus.Bus());
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.DEDICATED_SERVER)) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        }
    }

    /** Runs a console line on the server thread. */
    public void console(String line) {
        execute(() -> {
            String[] words = line.split(" ", 3);
            ServerPlayer player = words.length > 1 ? players.get(words[1]) : null;
            switch (words[0]) {
                case "join" -> {
                    ServerPlayer joined = new ServerPlayer(this, words[1]);
                    players.put(words[1], joined);
                    playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.joined", joined.getDisplayName()), false);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
                    ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(joined), null, this);
                }
                case "leave" -> {
                    playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()), false);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                    players.remove(words[1]);
                }
                case "chat" -> {
                    NeoForge.EVENT_BUS.post(new ServerChatEvent(player, words[2]));
                    show("all", Component.literal("<" + words[1] + "> " + words[2]));
                    ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(
                            new PlayerChatMessage(new PlayerChatMessage.SignedBody(words[2]), false), player, new ChatType.Bound());
                }
                case "die" -> {
                    DamageSource source = new DamageSource(words[2]);
                    NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, source));
                    playerList.broadcastSystemMessage(source.getLocalizedDeathMessage(player), false);
                }
                case "advancement" -> {
                    String[] typeAndTitle = words[2].split(" ", 2);
                    AdvancementType type = AdvancementType.valueOf(typeAndTitle[0].toUpperCase());
                    Component name = Component.literal("[" + typeAndTitle[1] + "]");
                    NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, new AdvancementHolder(typeAndTitle[1],
                            new Advancement(Optional.of(new DisplayInfo(Component.literal(typeAndTitle[1]), type, true)), Optional.of(name)))));
                    // Broadcast here whatever shouldAnnounceChat says; Minecraft broadcasts only
                    // advancements whose display announces to chat, and only when the
                    // announceAdvancements game rule allows it.
                    playerList.broadcastSystemMessage(Component.translatable("chat.type.advancement." + type.getSerializedName(), player.getDisplayName(), name), false);
                }
                case "stop" -> {
                    // Only the stopped events fire; Fabric API and NeoForge first fire
                    // SERVER_STOPPING and ServerStoppingEvent.
                    ServerLifecycleEvents.SERVER_STOPPED.invoker().accept(this);
                    NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
                    thread.shutdown();
                }
                default -> System.out.println("Unknown command: " + line);
            }
        });
    }

    public void show(String to, Component message) {
        Shown shown = new Shown(to, message);
        System.out.println(shown);
        this.shown.add(shown);
    }

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Waits until a stop has ended the server thread. */
    public boolean awaitStop(long seconds) throws InterruptedException {
        return thread.awaitTermination(seconds, TimeUnit.SECONDS);
    }
}
