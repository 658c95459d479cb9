// Stand-in for NeoForge's ModContainer: one loaded mod with its bus, configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final EventBus eventBus;
    private final Path configDir;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(IModInfo info, EventBus eventBus, Path configDir) {
        this.info = info;
        this.eventBus = eventBus;
        this.configDir = configDir;
    }

    public String getModId() { return info.getModId(); }

    public IModInfo getModInfo() { return info; }

    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        // Every config type, SERVER included, goes under configDir and is loaded at once. NeoForge
        // keeps SERVER configs per world and loads them when a server starts.
        Path file = configDir.resolve(info.getModId() + "-" + type.extension() + ".toml");
        spec.attach(file);
        spec.load(file);
        configs.add(new ModConfig(type, spec, info.getModId(), file));
    }

    public List<ModConfig> getConfigs() { return List.copyOf(configs); }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> type, T extension) {
        extensionPoints.put(type, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensionPoints.get(type)));
    }
}
