// Stand-in for Minecraft's client: one integrated client with a player, a level and a current screen.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike Minecraft, getInstance builds the client lazily on its first call and resetStandIn drops
 * it, so no window, game loop or integrated server ever starts.
 */
public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public ClientLevel level;
    public LocalPlayer player;
    /** The integrated server's side of the same player; container clicks go to its menu. */
    public ServerPlayer serverPlayer;
    public Screen screen;
    /**
     * A fixed GUI size; Minecraft derives it from the window size and the GUI scale.
     */
    public int guiWidth = 427;
    public int guiHeight = 240;
    public GuiGraphicsExtractor lastGui;
    public SubmitNodeStorage lastSubmissions;
    public int resourceReloads;
    private PackRepository packRepository;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static void resetStandIn() {
        if (instance != null && ServerPlayer.menuListener == instance.gameMode) {
            ServerPlayer.menuListener = null;
        }
        instance = null;
    }

    /** The integrated client joins: a client level and a client player for the server player's profile. */
    public void joinStandIn(ServerPlayer joined) {
        serverPlayer = joined;
        level = new ClientLevel(joined.level());
        player = new LocalPlayer(level, joined.getGameProfile());
        player.setPos(joined.getX(), joined.getY(), joined.getZ());
        ServerPlayer.menuListener = gameMode;
        syncInventory();
    }

    /** Copies the server player's inventory into the client player's, as the game's inventory sync does. */
    public void syncInventory() {
        if (serverPlayer == null || player == null) {
            return;
        }
        Inventory from = serverPlayer.getInventory();
        Inventory to = player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot))) {
                to.setItem(slot, from.getItem(slot).copy());
            }
        }
        to.setSelectedSlot(from.getSelectedSlot());
    }

    /** One client tick: inventory sync, then ClientTickEvent.Pre and Post on the game bus. */
    public void tick() {
        // Nothing else of a game tick runs between the events: no level, entity, screen or key
        // handling.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        syncInventory();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Unlike Minecraft, a null screen just clears it (no title or death screen), and no
     * ScreenEvent.Opening is posted, so listeners can neither cancel nor replace the new screen.
     */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) {
            Screen old = screen;
            screen = null;
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, guiWidth, guiHeight);
        }
    }

    public void setScreenAndShow(Screen next) { setScreen(next); }

    public PackRepository getResourcePackRepository() {
        if (packRepository == null) {
            packRepository = new PackRepository();
        }
        return packRepository;
    }

    public void setResourcePackRepository(PackRepository repository) { packRepository = repository; }

    /**
     * Counts the call and completes at once; no pack is reloaded, unlike Minecraft's asynchronous
     * reload.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourceReloads++;
        return CompletableFuture.completedFuture(null);
    }

    /** One client frame: renderers for the given block entities and entities, then the screen. */
    public GuiGraphicsExtractor renderFrame(List<? extends BlockEntity> blockEntities, List<? extends Entity> entities,
            int mouseX, int mouseY, float partialTick) {
        SubmitNodeStorage submissions = new SubmitNodeStorage();
        for (BlockEntity blockEntity : blockEntities) {
            BlockEntityRenderers.submit(blockEntity, submissions, partialTick);
        }
        for (Entity entity : entities) {
            EntityRenderers.submit(entity, submissions, partialTick);
        }
        lastSubmissions = submissions;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        lastGui = graphics;
        return graphics;
    }

    public GuiGraphicsExtractor renderScreen() { return renderFrame(List.of(), List.of(), -1, -1, 0.0F); }

    private MouseButtonEvent mouse(double x, double y, int button, boolean shift) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            containerScreen.mouseMovedStandIn(x, y);
        }
        return new MouseButtonEvent(x, y, button, shift);
    }

    /** A mouse press on the current screen; screen listeners may cancel it first. */
    public boolean click(double x, double y, int button, boolean shift) {
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = mouse(x, y, button, shift);
        // Only the Pre event is posted here; the Post event NeoForge fires after the screen
        // handles the input is never posted.
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, event)).isCanceled()) {
            return true;
        }
        return screen != null && screen.mouseClicked(event, false);
    }

    public boolean drag(double x, double y, int button, boolean shift, double dragX, double dragY) {
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = mouse(x, y, button, shift);
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, event, dragX, dragY)).isCanceled()) {
            return true;
        }
        return screen.mouseDragged(event, dragX, dragY);
    }

    public boolean release(double x, double y, int button, boolean shift) {
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = mouse(x, y, button, shift);
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, event)).isCanceled()) {
            return true;
        }
        return screen.mouseReleased(event);
    }

    /**
     * Unlike the press, drag and release paths, no ScreenEvent.MouseScrolled event is posted, and
     * the horizontal amount is always 0.
     */
    public boolean scroll(double x, double y, double amount) {
        return screen != null && screen.mouseScrolled(x, y, 0.0, amount);
    }

    /**
     * No ScreenEvent.KeyPressed or InputEvent.Key is posted; with no screen, the key only adds a
     * click to each mapping bound to it and always reports handled.
     */
    public boolean pressKey(int key) {
        if (screen == null) {
            KeyMapping.click(key);
            return true;
        }
        return screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    public void type(String text) {
        if (screen != null) {
            for (char c : text.toCharArray()) {
                screen.charTyped(c);
            }
        }
    }
}
