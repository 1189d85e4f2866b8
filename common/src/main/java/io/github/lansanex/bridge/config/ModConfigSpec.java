/*
 * Declares typed config keys and binds them to a night-config CommentedConfig. Builder collects
 * each key's table path, default and pending comment into one shared spec. bake then repairs the
 * loaded config and stores it, and from then on every ConfigValue reads through it. bake must run
 * on the loaded config before values mean anything beyond their defaults.
 */
package io.github.lansanex.bridge.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {

    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;

    /**
     * Writes the default of every key that the config lacks or holds with another type, sets each
     * key's comment, and binds the values to the config.
     */
    public void bake(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object current = config.get(value.path);
            // A value of the wrong type is replaced, not converted: deathMessages = "no" against a
            // default of true becomes true again.
            if (current == null || !value.defaultValue.getClass().isInstance(current)) {
                config.set(value.path, value.defaultValue);
            }
            config.setComment(value.path, value.comment);
        }
        this.config = config;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> path = new ArrayList<>();
        private String comment;

        /** Opens a TOML table; the keys defined until the matching pop() go into it. */
        public Builder push(String table) {
            path.add(table);
            return this;
        }

        public Builder pop() {
            // Each pop must match an earlier push; with no table open, remove(-1) throws
            // IndexOutOfBoundsException.
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            // The current table path is copied, so a later push or pop leaves this key alone;
            // push("Discord") then define("botToken", "") gives [Discord, botToken].
            List<String> keyPath = new ArrayList<>(path);
            keyPath.add(key);
            ConfigValue<T> value = new ConfigValue<>(spec, keyPath, defaultValue, comment);
            spec.values.add(value);
            // A comment applies to the next define only.
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public record ConfigValue<T>(ModConfigSpec spec, List<String> path, T defaultValue, String comment) {
        /** The value in the baked config, or the default before any bake. */
        public T get() {
            return spec.config == null ? defaultValue : spec.config.get(path);
        }
    }
}
