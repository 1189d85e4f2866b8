// Stand-in for Minecraft's TranslatableContents, with the English text of the keys that the server uses.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Map<String, String> ENGLISH = Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "death.attack.generic", "%s died",
            "death.attack.fall", "%s hit the ground too hard",
            "chat.type.advancement.task", "%s has made the advancement %s",
            "chat.type.advancement.goal", "%s has reached the goal %s",
            "chat.type.advancement.challenge", "%s has completed the challenge %s");

    private final String key;
    private final Object[] args;

    /**
     * Minecraft's constructor also takes a nullable fallback string.
     */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    /** A key without English text shows as itself, as in game. */
    @Override
    public String text() {
        return ENGLISH.getOrDefault(key, key).formatted(Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg)).toArray());
    }
}
