// Stand-in for NeoForge's ModConfigSpec: values with defaults and ranges, saved as "path = value" lines.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() { return values; }

    @Override
    public void attach(Path file) { this.file = file; }

    @Override
    public void load(Path file) {
        if (file == null) return;
        if (!Files.isRegularFile(file)) {
            save();
            return;
        }
        try {
            // Only flat "full.dotted.path = value" lines are matched, so a TOML file as NeoForge
            // writes it, with table headers and nested keys, leaves every value at its current
            // setting.
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0) continue;
                String key = line.substring(0, eq).trim();
                String text = line.substring(eq + 1).trim();
                for (ConfigValue<?> value : values) {
                    if (value.getPath().equals(key)) value.parse(text);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            for (String comment : value.comments) out.append("# ").append(comment).append('\n');
            // Each value is written under its full dotted path using Java's toString, not as the
            // TOML tables NeoForge writes.
            out.append(value.getPath()).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private List<String> comments = List.of();
        private String translation;

        public Builder() {
        }

        public Builder comment(String... lines) {
            comments = List.of(lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            ConfigValue<?> entry = value;
            entry.path = String.join(".", full);
            entry.comments = comments;
            entry.translation = translation;
            comments = List.of();
            translation = null;
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        private String path;
        private List<String> comments = List.of();
        private String translation;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() { return value; }

        /** Values that fail the spec's check are corrected to the default, as a config load does. */
        public void set(T newValue) { value = newValue != null && test(newValue) ? newValue : defaultValue; }

        public T getDefault() { return defaultValue; }

        public String getPath() { return path; }

        public String getTranslation() { return translation; }

        public List<String> getComments() { return comments; }

        boolean test(T candidate) { return true; }

        void parse(String text) { }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        public boolean getAsBoolean() { return get(); }

        @Override
        void parse(String text) { set(text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getAsInt() { return get(); }

        public int min() { return min; }

        public int max() { return max; }

        @Override
        boolean test(Integer candidate) { return candidate >= min && candidate <= max; }

        @Override
        void parse(String text) {
            try {
                set(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                set(null);
            }
        }
    }
}
