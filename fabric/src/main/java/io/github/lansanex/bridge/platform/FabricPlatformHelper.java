/*
 * Gives Fabric's IPlatformHelper: the server comes from Bridge.SERVER and the config folder from
 * Fabric Loader's config directory.
 */
package io.github.lansanex.bridge.platform;

import io.github.lansanex.bridge.Bridge;
import io.github.lansanex.bridge.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class FabricPlatformHelper implements IPlatformHelper {

	@Override
	public MinecraftServer getServer() {
		return Bridge.SERVER;
	}

	@Override
	public Path getConfigDirectory() {
		return FabricLoader.getInstance().getConfigDir();
	}
}
