// Stand-in for Minecraft's ServerPlayer: an offline-mode player whose messages the server prints.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    private final MinecraftServer server;
    private final GameProfile profile;

    public ServerPlayer(MinecraftServer server, String name) {
        super(name);
        this.server = server;
        // The UUID hashes only the bare name, while Minecraft's offline UUIDs hash
        // "OfflinePlayer:" plus the name.
        profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public void sendSystemMessage(Component message) {
        server.show(profile.name(), message);
    }
}
