// Stand-in for NeoForge's LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cannot be cancelled, unlike NeoForge's.
 */
public record LivingDeathEvent(LivingEntity getEntity, DamageSource getSource) {
}
