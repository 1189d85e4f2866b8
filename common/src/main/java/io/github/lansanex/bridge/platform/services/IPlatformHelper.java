/*
 * Lists what common code needs from each mod loader: the running server and the folder that holds
 * config files.
 */
package io.github.lansanex.bridge.platform.services;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public interface IPlatformHelper {
    /** The running server, or null before it has started. */
    @Nullable
    MinecraftServer getServer();

    Path getConfigDirectory();
}
