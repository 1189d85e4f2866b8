// Stand-in for Minecraft's LivingEntity: the players are the only ones here.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class LivingEntity {
    private final String name;

    public LivingEntity(String name) {
        this.name = name;
    }

    public Component getDisplayName() {
        // Gives plain name text, without the team formatting and hover event that Minecraft adds.
        return Component.literal(name);
    }
}
