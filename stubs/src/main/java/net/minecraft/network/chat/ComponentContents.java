// Stand-in for Minecraft's ComponentContents: what a component says, without its parts.
package net.minecraft.network.chat;

public interface ComponentContents {
    /**
     * text() is this stub's own; Minecraft's contents expose their text through visit methods.
     */
    String text();

    record Literal(String text) implements ComponentContents {
    }
}
