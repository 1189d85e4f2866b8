/*
 * Gives NeoForge's IPlatformHelper: the server is Bridge.SERVER and the config folder is FML's
 * CONFIGDIR path.
 */
package io.github.lansanex.bridge.platform;

import io.github.lansanex.bridge.Bridge;
import io.github.lansanex.bridge.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

public class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public MinecraftServer getServer() {
        return Bridge.SERVER;
    }

    @Override
    public Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }
}
