// Stand-in for Minecraft's DamageSource: a cause such as fall or generic.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public record DamageSource(String msgId) {
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // Always uses the bare key, while Minecraft switches to a key that names the killer when
        // there is an attacker.
        return Component.translatable("death.attack." + msgId, killed.getDisplayName());
    }
}
