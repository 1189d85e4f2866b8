// Stand-in for Minecraft's Advancement: name is the title in brackets, as chat shows it.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's record also holds parent, rewards and criteria.
 */
public record Advancement(Optional<DisplayInfo> display, Optional<Component> name) {
}
