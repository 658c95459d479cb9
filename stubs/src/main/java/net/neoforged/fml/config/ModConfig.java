// Stand-in for NeoForge's ModConfig.
package net.neoforged.fml.config;

import java.nio.file.Path;

public record ModConfig(ModConfig.Type type, IConfigSpec spec, String modId, Path file) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public String getFileName() { return file.getFileName().toString(); }
}
