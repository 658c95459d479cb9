// Stand-in for Minecraft's ServerLevel: the one server world; tickStandIn() runs a game tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public RecipeManager recipeAccess() { return server.getRecipeManager(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /** One game tick: scheduled block ticks, entities, block entity tickers, between LevelTickEvent.Pre and Post. */
    public void tickStandIn() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        runScheduledTicks();
        randomTicks();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                entities.remove(entity);
                continue;
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            // The entity ticks even when a handler cancels EntityTickEvent.Pre; NeoForge skips the
            // entity's tick in that case.
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity blockEntity : blockEntities()) tickBlockEntity(blockEntity);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity blockEntity) {
        if (blockEntity.isRemoved()) return;
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
        if (ticker != null) ticker.tick(this, pos, state, blockEntity);
    }

    /** Each randomly ticking block is picked with the odds of vanilla's 3 picks per 16x16x16 section. */
    private void randomTicks() {
        for (var entry : blockStates().entrySet()) {
            if (entry.getValue().isRandomlyTicking() && getRandom().nextInt(4096) < 3 && getBlockState(entry.getKey()) == entry.getValue()) {
                entry.getValue().randomTick(this, entry.getKey(), getRandom());
            }
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.due() <= gameTime && due.add(tick));
        // Every due tick runs in this game tick, with none of the game's ordering by due time and
        // priority and no cap on how many run per tick.
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), getRandom());
        }
    }
}
