// Stand-in for Minecraft's Blocks: the few vanilla blocks the stand-in world meets.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public final class Blocks {
    public static final Block AIR = register("air", new Block(props("air").air().noCollision()));
    public static final Block STONE = register("stone", new Block(props("stone").mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(props("stripped_oak_log").strength(2.0F)));
    public static final Block OAK_LOG = register("oak_log", new Block(props("oak_log").strength(2.0F)) {
        @Override
        public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility ability, boolean simulate) {
            return ability == ItemAbilities.AXE_STRIP ? STRIPPED_OAK_LOG.defaultBlockState() : null;
        }
    });
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(props("oak_leaves").strength(0.2F)));
    public static final Block CHEST = register("chest", new ChestBlock(props("chest").strength(2.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(props("redstone_block").strength(5.0F)) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });
    public static final Block DIRT = register("dirt", new Block(props("dirt").strength(0.5F)));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(props("copper_block").strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * A plain block that only turns into copper when scraped, while Minecraft's exposed copper
     * also keeps weathering on random ticks.
     */
    public static final Block EXPOSED_COPPER = register("exposed_copper", toolChanged("exposed_copper", ItemAbilities.AXE_SCRAPE, COPPER_BLOCK));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", toolChanged("waxed_copper_block", ItemAbilities.AXE_WAX_OFF, COPPER_BLOCK));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, props("water").strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, props("lava").strength(100.0F)));

    private Blocks() { }

    private static Block toolChanged(String id, ItemAbility changedBy, Block result) {
        return new Block(props(id).strength(3.0F, 6.0F).requiresCorrectToolForDrops()) {
            @Override
            public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility ability, boolean simulate) {
                return ability == changedBy ? result.defaultBlockState() : null;
            }
        };
    }

    private static Properties props(String id) {
        return Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id)));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
