/*
 * Entry point for dedicated servers. It registers game-bus listeners that, once the server has
 * started, load the config, store the running server in SERVER and start the Discord clients.
 * After the server stops, it shuts them down.
 */
package io.github.lansanex.bridge;

import io.github.lansanex.bridge.config.ModConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod(value = Constants.MOD_ID, dist = Dist.DEDICATED_SERVER)
public class Bridge {

    public static MinecraftServer SERVER;

    public Bridge(IEventBus eventBus) {
        NeoForge.EVENT_BUS.addListener(this::onServerStart);
        NeoForge.EVENT_BUS.addListener(this::onServerStop);
    }

    private void onServerStart(ServerStartedEvent event) {
        // The config is loaded first because CommonClass.init starts the webhook, which reads the
        // URL from it.
        ModConfig.load();
        SERVER = event.getServer();
        CommonClass.init();
    }

    private void onServerStop(ServerStoppedEvent event) {
        CommonClass.shutdown();
    }

}
