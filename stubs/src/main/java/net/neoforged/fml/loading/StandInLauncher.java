// Stand-in for NeoForge's loader and the game's start: loads the mods found on the classpath and runs the game.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.StandInJei;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Registries fire in this order (blocks before items, items before the types that name them); the rest follow. */
    private static final List<String> REGISTRY_ORDER = List.of("block", "fluid", "sound_event", "attachment_types",
            "data_component_type", "item", "entity_type", "block_entity_type", "menu", "creative_mode_tab",
            "point_of_interest_type", "villager_profession");
    private static Game game;

    private StandInLauncher() {
    }

    public record ModInfo(String getModId, String getDisplayName) implements IModInfo {
    }

    /** A loaded mod: its container, the mod object and the classes the loader found in it. */
    public record LoadedMod(ModContainer container, Object instance, Path root, List<Class<?>> subscribers, List<Class<?>> jeiPlugins) {
    }

    /** What one server data load did: items loaded per listener, and the listeners that failed. */
    public record ReloadReport(Map<Identifier, Integer> loaded, Map<Identifier, Throwable> failures) {
        public boolean failed(Identifier listener) { return failures.containsKey(listener); }
    }

    /** The running game and what was loaded into it. */
    public static final class Game {
        public final List<LoadedMod> mods;
        public final MinecraftServer server;
        public final ServerLevel level;
        public final ServerPlayer player;
        public final StandInJei jei;
        public final Map<Identifier, PreparableReloadListener> reloadListeners;
        public ReloadReport lastReload;
        public int ticks;

        Game(List<LoadedMod> mods, MinecraftServer server, ServerLevel level, ServerPlayer player, StandInJei jei,
                Map<Identifier, PreparableReloadListener> reloadListeners) {
            this.mods = mods;
            this.server = server;
            this.level = level;
            this.player = player;
            this.jei = jei;
            this.reloadListeners = reloadListeners;
        }

        public Set<String> modIds() {
            Set<String> ids = new LinkedHashSet<>();
            for (LoadedMod mod : mods) ids.add(mod.container().getModId());
            return ids;
        }

        private int count(MappedRegistry<?> registry) {
            int n = 0;
            for (String modId : modIds()) n += registry.namespaceKeys(modId).size();
            return n;
        }

        /** What a data listener holds now (a failed reload keeps the data it had). */
        public int loaded(String listenerPath) {
            for (Map.Entry<Identifier, PreparableReloadListener> e : reloadListeners.entrySet()) {
                if (e.getKey().getPath().equals(listenerPath) && e.getValue() instanceof SimplePreparableReloadListener<?> simple) {
                    return sizeOf(simple.lastApplied());
                }
            }
            return 0;
        }

        /** The figures the start prints, by name. */
        public Map<String, Integer> figures() {
            Map<String, Integer> f = new LinkedHashMap<>();
            f.put("blocks", count(BuiltInRegistries.BLOCK));
            f.put("items", count(BuiltInRegistries.ITEM));
            f.put("block entity types", count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
            f.put("menu types", count(BuiltInRegistries.MENU));
            f.put("creative tabs", count(BuiltInRegistries.CREATIVE_MODE_TAB));
            f.put("data components", count(BuiltInRegistries.DATA_COMPONENT_TYPE));
            f.put("attachment types", count(NeoForgeRegistries.ATTACHMENT_TYPES));
            f.put("villager professions", count(BuiltInRegistries.VILLAGER_PROFESSION));
            f.put("payloads", PayloadRegistrar.registeredCount());
            f.put("screens", MenuScreens.registered().size());
            f.put("key mappings", RegisterKeyMappingsEvent.registered().size());
            f.put("capabilities", RegisterCapabilitiesEvent.blockRegistrations() + RegisterCapabilitiesEvent.itemRegistrations());
            f.put("compositions", loaded("chemistry/compositions"));
            f.put("reactions", loaded("chemistry/reactions"));
            f.put("alloy recipes", loaded("alloy_furnace"));
            f.put("tool assembly recipes", loaded("tool_assembly"));
            f.put("advancements", server.getAdvancements().size());
            f.put("jei categories", jei.categories.size());
            f.put("jei recipes", jei.recipeCount());
            return f;
        }

        /** Runs game ticks: the server's levels, then the client tick events. */
        public void tick(int count) {
            for (int i = 0; i < count; i++) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                server.tickStandIn();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                ticks++;
            }
        }

        /** Loads the server data again over the classpath plus extra pack roots (each holding data/...), then syncs it and the recipes to the client. */
        public ReloadReport reload(List<Path> extraPackRoots) {
            lastReload = runReload(reloadListeners, dataRoots(extraPackRoots));
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList().getPlayers(), null));
            NeoForge.EVENT_BUS.post(new RecipesReceivedEvent());
            return lastReload;
        }
    }

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        Game started = boot();
        started.tick(ticks);
        for (LoadedMod mod : started.mods) {
            System.out.println("Loaded " + mod.container().getModId() + " (" + mod.container().getModInfo().getDisplayName() + ")");
        }
        started.figures().forEach((name, value) -> System.out.println("  " + name + ": " + value));
        started.lastReload.failures().forEach((id, error) -> System.out.println("  data listener " + id + " FAILED: " + error.getMessage()));
        System.out.println("Ticked " + started.ticks + " times; level holds " + started.level.blockEntities().size() + " block entities.");
    }

    /** Loads the mods and starts the game once per JVM; later calls return the same game. */
    public static synchronized Game boot() {
        if (game == null) game = start();
        return game;
    }

    private static Game start() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Path configDir = Path.of(System.getProperty("standin.configDir", "run/config"));
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.item.Items", "net.minecraft.core.component.DataComponents",
                "net.minecraft.world.entity.EntityTypes", "net.minecraft.sounds.SoundEvents")) {
            try {
                Class.forName(vanilla, true, loader);
            } catch (ClassNotFoundException e) {
                LOGGER.debug("No vanilla class {}", vanilla);
            }
        }
        NeoForgeRegistries.ATTACHMENT_TYPES.size();

        List<LoadedMod> mods = new ArrayList<>();
        for (Path root : roots(loader, MODS_TOML)) {
            for (ModInfo info : readModsToml(root.resolve(MODS_TOML))) {
                mods.add(loadMod(info, root, loader, configDir));
            }
        }

        for (MappedRegistry<?> registry : registriesInOrder()) {
            postToMods(mods, new RegisterEvent(registry));
        }
        // Posts setup to each mod's bus one after another on this thread, whereas NeoForge
        // dispatches its setup events to mods in parallel.
        for (LoadedMod mod : mods) post(mod, new FMLCommonSetupEvent(mod.container()));
        postToMods(mods, new RegisterCapabilitiesEvent());
        postToMods(mods, new RegisterPayloadHandlersEvent());
        for (PackType type : PackType.values()) {
            AddPackFindersEvent event = new AddPackFindersEvent(type);
            postToMods(mods, event);
            // Packs that mods add for SERVER_DATA are dropped here, so server data comes only from
            // the classpath roots that dataRoots finds. NeoForge adds the found packs of both
            // types to their repositories.
            if (type == PackType.CLIENT_RESOURCES) event.packs().forEach(PackRepository::addFoundPack);
        }

        postToMods(mods, new RegisterMenuScreensEvent());
        postToMods(mods, new RegisterKeyMappingsEvent());
        postToMods(mods, new EntityRenderersEvent.RegisterRenderers());
        for (LoadedMod mod : mods) post(mod, new FMLClientSetupEvent(mod.container()));
        Minecraft.getInstance().getResourcePackRepository().reload();

        MinecraftServer server = new MinecraftServer(new PlayerList(), new RecipeManager(), new ServerAdvancementManager());
        Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();
        listeners.put(Identifier.withDefaultNamespace("tags"), StandInLauncher::loadTags);
        listeners.put(Identifier.withDefaultNamespace("recipes"), (manager, profiler) -> loadRecipes(server.getRecipeManager(), manager));
        listeners.put(Identifier.withDefaultNamespace("advancements"), server.getAdvancements());
        listeners.put(Identifier.withDefaultNamespace("loot_tables"), (manager, profiler) -> loadLootTables(server.lootTables(), manager));
        AddServerReloadListenersEvent reloadEvent = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        listeners.putAll(reloadEvent.listeners());
        ReloadReport report = runReload(listeners, dataRoots(List.of()));

        ServerLevel level = new ServerLevel(server);
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Chemist".getBytes()), "Chemist"));
        level.addNewPlayer(player);
        server.getPlayerList().add(player);
        Minecraft.getInstance().joinStandIn(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList().getPlayers(), player));
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent());

        List<IModPlugin> plugins = new ArrayList<>();
        for (LoadedMod mod : mods) {
            for (Class<?> pluginClass : mod.jeiPlugins()) plugins.add((IModPlugin) newInstance(pluginClass));
        }
        StandInJei jei = new StandInJei().load(plugins);

        Game started = new Game(List.copyOf(mods), server, level, player, jei, listeners);
        started.lastReload = report;
        return started;
    }

    private static LoadedMod loadMod(ModInfo info, Path root, ClassLoader loader, Path configDir) {
        EventBus modBus = new EventBus(info.getModId());
        ModContainer container = new ModContainer(info, modBus, configDir);
        ModList.get().add(container);
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        List<Class<?>> jeiPlugins = new ArrayList<>();
        for (Class<?> type : scanClasses(root, loader)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(info.getModId())) modClass = type;
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Keeps only subscribers that list the client dist, and construct always passes
            // Dist.CLIENT, so this launcher always acts as a client. NeoForge's loader uses the
            // dist it is running in.
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(info.getModId()))
                    && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                subscribers.add(type);
            }
            if (type.isAnnotationPresent(JeiPlugin.class)) jeiPlugins.add(type);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + info.getModId() + " in " + root);
        Object instance = construct(modClass, modBus, container);
        EventBus gameBus = (EventBus) NeoForge.EVENT_BUS;
        for (Class<?> subscriber : subscribers) {
            for (Method method : subscriber.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
                boolean modBusEvent = method.getParameterCount() == 1 && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]);
                (modBusEvent ? modBus : gameBus).addMethod(null, method, annotation);
            }
        }
        LOGGER.info("Constructed {} ({}), {} subscriber classes, {} JEI plugins", info.getModId(), modClass.getName(),
                subscribers.size(), jeiPlugins.size());
        return new LoadedMod(container, instance, root, List.copyOf(subscribers), List.copyOf(jeiPlugins));
    }

    private static Object construct(Class<?> modClass, EventBus modBus, ModContainer container) {
        try {
            for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                Object[] args = new Object[params.length];
                boolean fits = true;
                for (int i = 0; i < params.length; i++) {
                    if (params[i].isInstance(modBus)) args[i] = modBus;
                    else if (params[i].isInstance(container)) args[i] = container;
                    else if (params[i] == Dist.class) args[i] = Dist.CLIENT;
                    else fits = false;
                }
                if (fits) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalStateException("No usable constructor in " + modClass.getName());
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to make " + type.getName(), e);
        }
    }

    private static void post(LoadedMod mod, Event event) {
        mod.container().getEventBus().post(event);
    }

    private static void postToMods(List<LoadedMod> mods, Event event) {
        for (LoadedMod mod : mods) post(mod, event);
    }

    private static List<MappedRegistry<?>> registriesInOrder() {
        List<MappedRegistry<?>> ordered = new ArrayList<>();
        List<MappedRegistry<?>> all = BuiltInRegistries.all();
        for (String name : REGISTRY_ORDER) {
            for (MappedRegistry<?> registry : all) {
                if (registry.key().identifier().getPath().equals(name)) ordered.add(registry);
            }
        }
        for (MappedRegistry<?> registry : all) if (!ordered.contains(registry)) ordered.add(registry);
        return ordered;
    }

    /** Runs each listener on its own: a listener that throws (bad data) fails alone and keeps its old data. */
    static ReloadReport runReload(Map<Identifier, PreparableReloadListener> listeners, List<Path> roots) {
        ResourceManager manager = new MultiPackResourceManager(PackType.SERVER_DATA, roots);
        Map<Identifier, Integer> loaded = new LinkedHashMap<>();
        Map<Identifier, Throwable> failures = new LinkedHashMap<>();
        listeners.forEach((id, listener) -> {
            try {
                listener.reload(manager, ProfilerFiller.EMPTY);
                Object applied = listener instanceof SimplePreparableReloadListener<?> simple ? simple.lastApplied() : null;
                loaded.put(id, sizeOf(applied));
            } catch (RuntimeException e) {
                LOGGER.error("Reload listener {} failed: {}", id, e.getMessage());
                failures.put(id, e);
            }
        });
        return new ReloadReport(loaded, failures);
    }

    private static int sizeOf(Object applied) {
        if (applied == null) return 0;
        if (applied instanceof Collection<?> c) return c.size();
        if (applied instanceof Map<?, ?> m) return m.size();
        try {
            Method size = applied.getClass().getMethod("size");
            return ((Number) size.invoke(applied)).intValue();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return 1;
        }
    }

    /** Tags of every registry from data/<ns>/tags/<registry>/**.json; "#ns:tag" entries include other tags. */
    private static void loadTags(ResourceManager manager, ProfilerFiller profiler) {
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) {
            FileToIdConverter lister = FileToIdConverter.json("tags/" + registry.key().identifier().getPath());
            Map<Identifier, List<String>> raw = new HashMap<>();
            for (Map.Entry<Identifier, List<Resource>> entry : lister.listMatchingResourceStacks(manager).entrySet()) {
                Identifier tagId = lister.fileToId(entry.getKey());
                for (Resource resource : entry.getValue()) {
                    try (Reader reader = resource.openAsReader()) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        List<String> values = json.has("replace") && json.get("replace").getAsBoolean()
                                ? new ArrayList<>() : raw.getOrDefault(tagId, new ArrayList<>());
                        for (JsonElement value : json.getAsJsonArray("values")) {
                            // Takes only the id of an object entry and ignores its required flag,
                            // and binds ids without checking that the registry holds them.
                            // Vanilla's tag loader honours required: false and leaves out a tag
                            // whose required elements are absent.
                            values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                        raw.put(tagId, values);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            Map<Identifier, Set<Identifier>> resolved = new HashMap<>();
            for (Identifier tagId : raw.keySet()) resolved.put(tagId, resolveTag(tagId, raw, new LinkedHashSet<>()));
            registry.bindTags(resolved);
        }
    }

    private static Set<Identifier> resolveTag(Identifier tagId, Map<Identifier, List<String>> raw, Set<Identifier> visiting) {
        Set<Identifier> members = new LinkedHashSet<>();
        // A reference to a tag with no file adds nothing here, so the referring tag still loads.
        // Vanilla's loader logs such a tag as having missing references and does not build it.
        if (!visiting.add(tagId)) return members;
        for (String value : raw.getOrDefault(tagId, List.of())) {
            if (value.startsWith("#")) members.addAll(resolveTag(Identifier.parse(value.substring(1)), raw, visiting));
            else members.add(Identifier.parse(value));
        }
        return members;
    }

    private static void loadRecipes(RecipeManager recipes, ResourceManager manager) {
        FileToIdConverter lister = FileToIdConverter.json("recipe");
        Map<Identifier, JsonElement> files = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> entry : lister.listMatchingResources(manager).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                files.put(lister.fileToId(entry.getKey()), JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        recipes.apply(files);
    }

    /** Loot tables from data/<ns>/loot_table/**.json; a table that does not read is left out, as the game does. */
    private static void loadLootTables(Map<Identifier, LootTable> tables, ResourceManager manager) {
        FileToIdConverter lister = FileToIdConverter.json("loot_table");
        tables.clear();
        for (Map.Entry<Identifier, Resource> entry : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                tables.put(id, LootTable.fromJson(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                LOGGER.warn("Skipping loot table {}: {}", id, e.getMessage());
            }
        }
    }

    /** The classpath's pack roots holding data/ (the stand-in's own first, then the mods'), then the extra roots. */
    static List<Path> dataRoots(List<Path> extra) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Path> roots = new ArrayList<>();
        Path own = rootOf(StandInLauncher.class.getProtectionDomain().getCodeSource().getLocation());
        for (Path root : roots(loader, "data")) {
            if (root.equals(own)) roots.add(0, root);
            else roots.add(root);
        }
        roots.addAll(extra);
        return roots;
    }

    private static List<Path> roots(ClassLoader loader, String entry) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(entry);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String text = url.toString();
                roots.add(rootOf(URI.create(text.substring(0, text.length() - entry.length())).toURL()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ArrayList<>(roots);
    }

    /** A classpath entry as a directory: folders as they are, jars mounted as zip file systems. */
    private static Path rootOf(URL url) {
        try {
            String text = url.toString();
            if (text.startsWith("jar:")) {
                URI jar = URI.create(text.substring(0, text.indexOf("!/")));
                return mount(jar).getPath("/");
            }
            Path path = Path.of(url.toURI());
            if (Files.isRegularFile(path)) return mount(URI.create("jar:" + path.toUri())).getPath("/");
            return path;
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException("Bad classpath entry " + url, e);
        }
    }

    private static java.nio.file.FileSystem mount(URI jar) throws IOException {
        try {
            return FileSystems.newFileSystem(jar, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(jar);
        }
    }

    /** The [[mods]] entries of a neoforge.mods.toml: modId and displayName. */
    static List<ModInfo> readModsToml(Path toml) {
        List<ModInfo> mods = new ArrayList<>();
        try {
            String modId = null;
            String displayName = null;
            boolean inMods = false;
            for (String line : Files.readAllLines(toml)) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    if (inMods && modId != null) mods.add(new ModInfo(modId, displayName == null ? modId : displayName));
                    inMods = trimmed.equals("[[mods]]");
                    modId = null;
                    displayName = null;
                    continue;
                }
                int eq = trimmed.indexOf('=');
                if (!inMods || eq < 0) continue;
                String key = trimmed.substring(0, eq).trim();
                // Handles only plain key = "value" lines. Unlike a TOML parser, it keeps trailing
                // comments and other string forms as raw text: modId = "chem" # note gives chem" #
                // note.
                String value = trimmed.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                if (key.equals("modId")) modId = value;
                if (key.equals("displayName")) displayName = value;
            }
            if (inMods && modId != null) mods.add(new ModInfo(modId, displayName == null ? modId : displayName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** Every class under the root, loaded without running static initialisers. */
    private static List<Class<?>> scanClasses(Path root, ClassLoader loader) {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                try {
                    classes.add(Class.forName(name, false, loader));
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.debug("Skipping {}: {}", name, e.toString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return classes;
    }
}
