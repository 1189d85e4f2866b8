// Stand-in for Minecraft's DisplayInfo.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's DisplayInfo also holds icon, description and other fields.
 */
public record DisplayInfo(Component getTitle, AdvancementType getType, boolean shouldAnnounceChat) {
}
