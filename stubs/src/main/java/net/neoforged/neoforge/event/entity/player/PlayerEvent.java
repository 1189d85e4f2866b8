// Stand-in for NeoForge's PlayerEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.LivingEntity;

/**
 * getEntity returns LivingEntity in both records, while NeoForge's returns a Player.
 */
public class PlayerEvent {
    public record PlayerLoggedInEvent(LivingEntity getEntity) {
    }

    public record PlayerLoggedOutEvent(LivingEntity getEntity) {
    }
}
