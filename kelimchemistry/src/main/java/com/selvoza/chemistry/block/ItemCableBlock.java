/*
 * Implements an item cable block that links to adjacent cables of the same block and to any
 * neighbour exposing an item handler capability, storing each of the six sides as a boolean state
 * property. Placement and neighbour updates recompute those flags through connectsTo, and the
 * flags then build the outline and collision shape from a core plus one arm per connected side. A
 * server-only ticker hands work to the block entity, while openConnectionMenu and
 * toggleConnectionMode resolve the clicked side through findInventoryConnection before opening a
 * menu or cycling that side's mode, keeping CableConnectionGeometry's visibility in step.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.ItemCableBlockEntity;
import com.selvoza.chemistry.menu.ItemCableConnectionMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jspecify.annotations.Nullable;

public final class ItemCableBlock extends BaseEntityBlock {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    /**
     * property() reads this table, and every Direction has an entry, so property() does not return
     * null for a valid direction.
     */
    private static final Map<Direction, BooleanProperty> CONNECTIONS = createConnections();
    /**
     * Centre cube spanning 5 to 11 pixels on each axis of a 16-pixel block, giving a 6-pixel core.
     */
    private static final VoxelShape CORE = Block.box(5, 5, 5, 11, 11, 11);
    /**
     * Each arm is 4 pixels thick (6 to 10) and runs from the core's face to the block edge, for
     * example NORTH covers z 0 to 5.
     */
    private static final Map<Direction, VoxelShape> ARMS = createArms();
    private static final MapCodec<ItemCableBlock> CODEC = simpleCodec(ItemCableBlock::new);
    private final int transferRate;
    private final ItemCableFilterType filterSupport;

    public ItemCableBlock(BlockBehaviour.Properties properties) {
        // The codec resolves to this constructor, so a codec-built cable always gets rate 4 and
        // BASIC filtering.
        this(properties, 4, ItemCableFilterType.BASIC);
    }

    public ItemCableBlock(BlockBehaviour.Properties properties, int transferRate) {
        this(properties, transferRate, ItemCableFilterType.BASIC);
    }

    public ItemCableBlock(BlockBehaviour.Properties properties, int transferRate, ItemCableFilterType filterSupport) {
        super(properties);
        this.transferRate = transferRate;
        this.filterSupport = filterSupport;
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(EAST, false)
                .setValue(DOWN, false)
                .setValue(UP, false));
    }

    public int transferRate() {
        return this.transferRate;
    }

    public ItemCableFilterType filterSupport() {
        return this.filterSupport;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        // All six neighbours are checked, and unlike updateShape the disabled flag is not
        // consulted, so a new cable connects to every eligible side.
        for (Direction direction : Direction.values()) {
            var neighbor = context.getClickedPos().relative(direction);
            state = state.setValue(property(direction), connectsTo(context.getLevel(), neighbor, context.getLevel().getBlockState(neighbor), direction));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess accessor,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only the side facing the changed neighbour is recomputed, and that side stays off while
        // CableConnectionGeometry marks it disabled, even if the neighbour qualifies.
        return state.setValue(property(direction),
                connectsTo(level, neighborPos, neighborState, direction) && !CableConnectionGeometry.isDisabled(level, pos, direction));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST, DOWN, UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision matches the outline, so entities collide only with the core and connected
        // arms.
        return shape(state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemCableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, and the captured server level is passed to serverTick in
        // place of the ticker's own level argument.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        // createTickerHelper yields a ticker only when the requested type is the ITEM_CABLE block
        // entity type.
        return createTickerHelper(type, ModBlockEntities.ITEM_CABLE.get(), (tickerLevel, pos, tickerState, blockEntity) ->
                blockEntity.serverTick(serverLevel, pos));
    }

    public boolean openConnectionMenu(ServerLevel level, BlockPos pos, BlockState state, Player player, Vec3 hitLocation) {
        // Returns false with no message if the block entity is missing or of another class.
        if (!(level.getBlockEntity(pos) instanceof ItemCableBlockEntity cable)) {
            return false;
        }
        var connection = findInventoryConnection(level, pos, state, hitLocation);
        if (connection == null) {
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.no_connection"));
            return false;
        }
        MenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new ItemCableConnectionMenu(containerId, inventory, cable, connection),
                Component.translatable("screen.kelimchemistry.item_cable_connection.title"));
        player.openMenu(provider, pos);
        return true;
    }

    public @Nullable CableConnectionMode toggleConnectionMode(ServerLevel level, BlockPos pos, BlockState state, Player player, Vec3 hitLocation) {
        if (!(level.getBlockEntity(pos) instanceof ItemCableBlockEntity cable)) {
            return null;
        }
        var connection = findInventoryConnection(level, pos, state, hitLocation);
        if (connection == null) {
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.no_connection"));
            return null;
        }
        // cycleConnectionMode returns the new mode. DISABLED hides that side's geometry, any other
        // mode shows it, and the mode's suffix picks the overlay message.
        var mode = cable.cycleConnectionMode(connection);
        CableConnectionGeometry.setVisible(level, pos, connection, mode != CableConnectionMode.DISABLED);
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.mode." + mode.translationSuffix()));
        return mode;
    }

    public boolean connectsTo(LevelReader level, BlockPos neighborPos, BlockState neighborState, Direction direction) {
        // Cables only join cables of the same block
        if (neighborState.getBlock() instanceof ItemCableBlock) {
            // A neighbouring cable connects only if it is this very block instance, not merely
            // another ItemCableBlock.
            return neighborState.getBlock() == this;
        }
        // The capability lookup needs a full Level, so when only a LevelReader is given, non-cable
        // neighbours never connect. The query targets the neighbour's face that points back at
        // this cable.
        return level instanceof Level actualLevel
                && actualLevel.getCapability(Capabilities.Item.BLOCK, neighborPos, direction.getOpposite()) != null;
    }

    static BooleanProperty property(Direction direction) {
        return CONNECTIONS.get(direction);
    }

    // Returns the clicked side if it leads to a non-cable inventory that is connected or disabled
    public static @Nullable Direction findInventoryConnection(ServerLevel level, BlockPos pos, BlockState state, Vec3 hitLocation) {
        var connection = CableHitTarget.connection(pos, hitLocation);
        // A side is refused when nothing was hit, when it is neither connected nor disabled, when
        // the neighbour is a cable, or when the neighbour exposes no item capability on the facing
        // side. Accepting disabled sides keeps them clickable so their mode can be cycled back on.
        if (connection == null
                || (!state.getValue(property(connection))
                        && !CableConnectionGeometry.isDisabled(level, pos, connection))
                || level.getBlockState(pos.relative(connection)).getBlock() instanceof ItemCableBlock
                || level.getCapability(Capabilities.Item.BLOCK, pos.relative(connection), connection.getOpposite()) == null) {
            return null;
        }
        return connection;
    }

    private static Map<Direction, BooleanProperty> createConnections() {
        var properties = new EnumMap<Direction, BooleanProperty>(Direction.class);
        properties.put(Direction.NORTH, NORTH);
        properties.put(Direction.SOUTH, SOUTH);
        properties.put(Direction.WEST, WEST);
        properties.put(Direction.EAST, EAST);
        properties.put(Direction.DOWN, DOWN);
        properties.put(Direction.UP, UP);
        // Map.copyOf returns an unmodifiable map, so the lookup table cannot be altered after
        // class initialisation.
        return Map.copyOf(properties);
    }

    private static Map<Direction, VoxelShape> createArms() {
        var arms = new EnumMap<Direction, VoxelShape>(Direction.class);
        arms.put(Direction.NORTH, Block.box(6, 6, 0, 10, 10, 5));
        arms.put(Direction.SOUTH, Block.box(6, 6, 11, 10, 10, 16));
        arms.put(Direction.WEST, Block.box(0, 6, 6, 5, 10, 10));
        arms.put(Direction.EAST, Block.box(11, 6, 6, 16, 10, 10));
        arms.put(Direction.DOWN, Block.box(6, 0, 6, 10, 5, 10));
        arms.put(Direction.UP, Block.box(6, 11, 6, 10, 16, 10));
        return Map.copyOf(arms);
    }

    /**
     * Unions the core with the arm of each side whose flag is true. For example, with only NORTH
     * and UP set the result is the core plus two arms, and with no flags set it is the core alone.
     */
    static VoxelShape shape(BlockState state) {
        var shape = CORE;
        for (Direction direction : Direction.values()) {
            if (state.getValue(property(direction))) {
                shape = Shapes.or(shape, ARMS.get(direction));
            }
        }
        return shape;
    }
}
