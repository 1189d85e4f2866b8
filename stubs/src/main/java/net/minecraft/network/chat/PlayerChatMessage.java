// Stand-in for Minecraft's PlayerChatMessage.
package net.minecraft.network.chat;

/**
 * Minecraft derives isFullyFiltered from a filter mask.
 */
public record PlayerChatMessage(SignedBody signedBody, boolean isFullyFiltered) {
    public record SignedBody(String content) {
    }
}
