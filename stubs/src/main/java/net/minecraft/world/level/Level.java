// Stand-in for Minecraft's Level: block states and block entities in maps keyed by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    /** The stand-in's world seed is fixed, so a run repeats itself. */
    private final RandomSource random = RandomSource.create(0L);
    private final DamageSources damageSources = new DamageSources();
    private FuelValues fuelValues;
    protected long gameTime;
    private long blockEntityChanges;

    protected Level(boolean clientSide) {
        this(clientSide, new HashMap<>(), new LinkedHashMap<>());
    }

    /** A client view of a server level's blocks and block entities, as the integrated client sees them. */
    protected Level(Level server) {
        this(true, server.blocks, server.blockEntities);
    }

    private Level(boolean clientSide, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities) {
        this.clientSide = clientSide;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
    }

    protected record ScheduledTick(BlockPos pos, Block block, long due) { }

    @Override
    public boolean isClientSide() { return clientSide; }
    @Override
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() { return damageSources; }
    /**
     * Always the vanilla set here; Minecraft reports the features enabled for the world.
     */
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.VANILLA; }

    public FuelValues fuelValues() {
        // Only lava buckets, coal and sticks are fuel here; Minecraft's table holds many more.
        if (fuelValues == null) fuelValues = new FuelValues().add(Items.LAVA_BUCKET, 20000).add(Items.COAL, 1600).add(Items.STICK, 100);
        return fuelValues;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }
    public Map<BlockPos, BlockState> blockStates() { return Map.copyOf(blocks); }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C side) {
        return capability.getCapability(getBlockEntity(pos), side);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Places a state; a block entity is made for entity blocks, neighbours see the change. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int updateLimit) {
        // No build-height check here; Minecraft returns false for a position outside the build
        // height.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean sameBlock = old.getBlock() == state.getBlock();
        BlockEntity oldEntity = blockEntities.get(pos);
        if (oldEntity != null && !sameBlock) {
            oldEntity.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity current = blockEntities.get(pos);
            if (current == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                current.setBlockState(state);
            }
        }
        if (!sameBlock) state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        // Indirect neighbour shape updates, as redstone wire uses, are left out here.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateLimit > 0) updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | 32), updateLimit - 1);
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always air, and movedByPiston is ignored; Minecraft leaves the block's fluid and adds
        // the piston flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int updateLimit) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(breaker, 2001, pos, 0);
        if (drop) Block.dropResources(state, this, pos);
        // Air here too, where Minecraft leaves the block's fluid state.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, updateLimit);
    }

    public void updateNeighborsAt(BlockPos pos, Block changed) {
        // Neighbours are told at once, in Direction.values() order; Minecraft queues updates,
        // visiting west, east, down, up, north, south.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, false);
        }
    }

    /** Asks each neighbour's block for its new shape (updateShape) after the block at pos changed. */
    public void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int updateLimit) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState old = getBlockState(neighbor);
            BlockState updated = old.updateShape(this, this, neighbor, direction.getOpposite(), pos, state, random);
            if (updated == old) continue;
            if (updated.isAir()) destroyBlock(neighbor, (flags & 32) == 0, null, updateLimit);
            else setBlock(neighbor, updated, flags & ~32, updateLimit);
        }
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            // Only the neighbour's own signal counts here; Minecraft also counts power conducted
            // through solid neighbours.
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Repeated calls for one position and block each queue a tick here; Minecraft keeps one
        // pending tick per position and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(delay, 1)));
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    public void blockEntityChanged(BlockPos pos) { blockEntityChanges++; }
    public long blockEntityChanges() { return blockEntityChanges; }

    /** Client sync, sounds and game events have no listener in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public void levelEvent(Entity source, int type, BlockPos pos, int data) { }
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) { }
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) { }
}
