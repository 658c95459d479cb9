// Stand-in for Minecraft's ChestBlockEntity: 27 slots (items), no lid, no menu, no double chest.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST));
    public final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public int getContainerSize() { return items.getContainerSize(); }

    @Override
    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public ItemStack getItem(int slot) { return items.getItem(slot); }

    /**
     * Changes reach only the SimpleContainer and never call this block entity's setChanged, while
     * Minecraft's chest marks itself changed when an item is taken out.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) { return items.removeItem(slot, amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return items.removeItemNoUpdate(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }

    @Override
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override
    public void clearContent() { items.clearContent(); }
}
