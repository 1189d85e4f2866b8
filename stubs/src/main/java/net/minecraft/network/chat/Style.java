// Stand-in for Minecraft's Style: a setting left unset comes from the parent style.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(Map.of());
    private final Map<String, Object> settings;

    private Style(Map<String, Object> settings) {
        this.settings = settings;
    }

    /** color, bold, italic, underlined, strikethrough, clickEvent or hoverEvent; null when unset. */
    public Object get(String setting) {
        return settings.get(setting);
    }

    public Style withColor(ChatFormatting color) {
        return with("color", color);
    }

    public Style withBold(Boolean bold) {
        return with("bold", bold);
    }

    public Style withItalic(Boolean italic) {
        return with("italic", italic);
    }

    public Style withUnderlined(Boolean underlined) {
        return with("underlined", underlined);
    }

    public Style withStrikethrough(Boolean strikethrough) {
        return with("strikethrough", strikethrough);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return with("clickEvent", clickEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return with("hoverEvent", hoverEvent);
    }

    /**
     * Map.of throws NullPointerException on a null value, so withBold(null) fails here, while
     * Minecraft's Style takes null to leave a setting unset.
     */
    private Style with(String setting, Object value) {
        return new Style(Map.of(setting, value)).applyTo(this);
    }

    Style applyTo(Style base) {
        Map<String, Object> merged = new HashMap<>(base.settings);
        merged.putAll(settings);
        return new Style(merged);
    }
}
