/*
 * Hooks the mod into a dedicated server: handlers register at initialization, while config loading
 * and the common layer start once the server has started and shut down after it stops.
 */
package io.github.lansanex.bridge;

import io.github.lansanex.bridge.config.ModConfig;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class Bridge implements DedicatedServerModInitializer {
	/**
	 * Null until SERVER_STARTED fires, and not cleared on stop.
	 */
	public static MinecraftServer SERVER;

	@Override
	public void onInitializeServer() {
		FabricEventHandler.register();

		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			ModConfig.load();
			SERVER = server;
			CommonClass.init();
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server -> CommonClass.shutdown());
	}
}
