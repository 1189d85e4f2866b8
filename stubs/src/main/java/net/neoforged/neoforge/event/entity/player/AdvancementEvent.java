// Stand-in for NeoForge's AdvancementEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.LivingEntity;

public class AdvancementEvent {
    /**
     * getEntity returns LivingEntity here, while NeoForge's returns a Player.
     */
    public record AdvancementEarnEvent(LivingEntity getEntity, AdvancementHolder getAdvancement) {
    }
}
