// Stand-in for Minecraft's ChatFormatting: the colours that the mod and the server use.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Three colours here; Minecraft's enum has every formatting code.
     */
    BLUE, AQUA, YELLOW
}
