// Stand-in for Minecraft's MinecraftServer: holds the player list, recipes, advancements, loot tables and the level.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTable;

public class MinecraftServer {
    private final PlayerList playerList;
    private final RecipeManager recipeManager;
    private final ServerAdvancementManager advancements;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Map<Identifier, LootTable> lootTables = new HashMap<>();
    private int tickCount;

    public MinecraftServer(PlayerList playerList, RecipeManager recipeManager, ServerAdvancementManager advancements) {
        this.playerList = playerList;
        this.recipeManager = recipeManager;
        this.advancements = advancements;
    }

    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Map<Identifier, LootTable> lootTables() { return lootTables; }
    public void addLevel(ServerLevel level) { levels.add(level); }
    public List<ServerLevel> getAllLevels() { return List.copyOf(levels); }
    /**
     * Gives null before any level is added, and otherwise the first level added; the game looks
     * the overworld up by its dimension key.
     */
    public ServerLevel overworld() { return levels.isEmpty() ? null : levels.get(0); }
    public int getTickCount() { return tickCount; }

    /** Ticks every level once. */
    public void tickStandIn() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tickStandIn();
    }
}
