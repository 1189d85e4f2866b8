// Stand-in for Minecraft's AdvancementType.
package net.minecraft.advancements;

import java.util.Locale;

/**
 * Unlike the game's enum, carries no chat colour or display name.
 */
public enum AdvancementType {
    TASK, GOAL, CHALLENGE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
