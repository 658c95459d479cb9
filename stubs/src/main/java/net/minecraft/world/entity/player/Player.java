// Stand-in for Minecraft's Player: an inventory, the open menu and a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;
import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity implements IPlayerExtension {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative;
    private final List<Component> overlayMessages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean hasInfiniteMaterials() {
        return creative;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        ItemStack tool = getMainHandItem();
        return !state.requiresCorrectToolForDrops() || !tool.isEmpty() && tool.getItem().isCorrectToolForDrops(tool, state);
    }

    /**
     * Returns the tool's raw speed here, while Minecraft's Player also applies efficiency, haste,
     * mining fatigue, underwater and airborne penalties.
     */
    public float getDestroySpeed(BlockState state) {
        ItemStack tool = getMainHandItem();
        return tool.isEmpty() ? 1.0F : tool.getItem().getDestroySpeed(tool, state);
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) {
            return null;
        }
        // The entity gets no throw motion here, while Minecraft gives a dropped item motion away
        // from the player.
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** The overlay messages sent to this player, oldest first. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
