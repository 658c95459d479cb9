/*
 * Configuration menu for a storage endpoint, which is either a standalone endpoint block or one
 * side of a server cable. It shows nine ghost filter slots and four synced settings. On the
 * server, the filter slots are backed by a container that loads the configuration's filter entries
 * and writes all nine back on every change, and the settings are read live from the configuration
 * through a ContainerData. On the client, both are plain local holders filled by vanilla menu
 * sync. Filter clicks copy one item of the carried stack, and the menu buttons call the
 * configuration's toggle methods.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.StorageEndpointBlock;
import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.block.entity.StorageEndpointBlockEntity;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.storage.StorageEndpointConfiguration;
import com.selvoza.chemistry.storage.StorageEndpointMode;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public final class StorageEndpointMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 195;
    private static final int PLAYER_SLOT_START = 9;
    /**
     * Indices into data, matching the switch in createServerData.
     */
    private static final int DATA_MODE = 0;
    private static final int DATA_BLACKLIST = 1;
    private static final int DATA_MATCH_TAGS = 2;
    private static final int DATA_IGNORE_COMPONENTS = 3;

    private final Container filterContainer;
    private final ContainerLevelAccess access;
    /**
     * Null on the client. clicked and clickMenuButton use it to act only on the server.
     */
    private final @Nullable StorageEndpointConfiguration endpoint;
    /**
     * Set only when the menu edits one side of a cable; stillValid uses it to pick which block to
     * check for.
     */
    private final @Nullable Direction cableSide;
    private final ContainerData data;

    public StorageEndpointMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, playerInventory, createClientContext(playerInventory, buffer));
    }

    /**
     * Standalone endpoint, so cableSide is null.
     */
    public StorageEndpointMenu(int containerId, Inventory playerInventory, StorageEndpointBlockEntity endpoint) {
        this(
                containerId,
                playerInventory,
                createServerContainer(endpoint),
                ContainerLevelAccess.create(endpoint.getLevel(), endpoint.getBlockPos()),
                endpoint,
                null,
                createServerData(endpoint));
    }

    /**
     * The filter container, the data and the toggles each call cable.configuration(cableSide), and
     * all three must get the same configuration for edits to agree.
     */
    public StorageEndpointMenu(
            int containerId,
            Inventory playerInventory,
            ServerCableBlockEntity cable,
            Direction cableSide) {
        this(
                containerId,
                playerInventory,
                createServerContainer(cable.configuration(cableSide)),
                ContainerLevelAccess.create(cable.getLevel(), cable.getBlockPos()),
                cable.configuration(cableSide),
                cableSide,
                createServerData(cable.configuration(cableSide)));
    }

    private StorageEndpointMenu(int containerId, Inventory playerInventory, ClientContext context) {
        this(
                containerId,
                playerInventory,
                context.filterContainer(),
                context.access(),
                null,
                context.cableSide(),
                context.data());
    }

    private StorageEndpointMenu(
            int containerId,
            Inventory playerInventory,
            Container filterContainer,
            ContainerLevelAccess access,
            @Nullable StorageEndpointConfiguration endpoint,
            @Nullable Direction cableSide,
            ContainerData data) {
        super(ModMenuTypes.STORAGE_ENDPOINT.get(), containerId);
        // Nine filter slots and four data values are required; the vanilla checks throw if the
        // supplied container or data is smaller.
        checkContainerSize(filterContainer, 9);
        checkContainerDataCount(data, 4);
        this.filterContainer = filterContainer;
        this.access = access;
        this.endpoint = endpoint;
        this.cableSide = cableSide;
        this.data = data;

        for (int slot = 0; slot < 9; slot++) {
            // 3×3 grid with 22-pixel spacing from (104, 22). Example: slot 4 sits at x = 104 +
            // 1·22 = 126, y = 22 + 1·22 = 44. The active supplier is always true here.
            addSlot(new GhostFilterSlot(filterContainer, slot, 104 + (slot % 3) * 22, 22 + (slot / 3) * 22, () -> true));
        }
        addStandardInventorySlots(playerInventory, 8, 111);
        // The four values are synced to the client on each broadcastChanges, and the accessors
        // below read them there.
        addDataSlots(data);
    }

    public StorageEndpointMode mode() {
        int id = data.get(DATA_MODE);
        StorageEndpointMode[] modes = StorageEndpointMode.values();
        // Ids outside the enum range fall back to STORAGE.
        return id >= 0 && id < modes.length ? modes[id] : StorageEndpointMode.STORAGE;
    }

    public boolean isBlacklist() {
        return data.get(DATA_BLACKLIST) != 0;
    }

    public boolean matchesTags() {
        return data.get(DATA_MATCH_TAGS) != 0;
    }

    public boolean ignoresComponents() {
        return data.get(DATA_IGNORE_COMPONENTS) != 0;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // Slots 0 to 8 are the filter slots. The carried stack is never changed, and an empty
        // cursor clears the filter entry.
        if (slotId >= 0 && slotId < 9) {
            // Filter slots hold a one-item copy of the carried stack instead of taking it
            if (endpoint != null) {
                ItemStack carried = getCarried();
                // SimpleContainer.setItem calls setChanged. On the server that is
                // EndpointFilterContainer.setChanged, which writes the new entry through to the
                // configuration.
                filterContainer.setItem(slotId, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
                broadcastChanges();
            }
            return;
        }
        super.clicked(slotId, button, containerInput, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client there is no configuration, so buttons are rejected there and take effect
        // only when handled on the server.
        if (endpoint == null) {
            return false;
        }
        // Ids 0, 1 and 2 toggle blacklist, tag matching and ignore-data respectively; any other id
        // is rejected without a broadcast.
        if (id == 0) {
            endpoint.toggleBlacklist();
        } else if (id == 1) {
            endpoint.toggleTagMatching();
        } else if (id == 2) {
            endpoint.toggleIgnoreData();
        } else {
            return false;
        }
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click is disabled; filter slots can only be set by clicking them.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A custom check is needed because, for a cable, the endpoint must still exist on
        // cableSide. The squared distance of 64 keeps the player within 8 blocks of the block
        // centre. With no level bound, the result is false.
        return access.evaluate(
                (level, pos) -> {
                    boolean exists;
                    if (cableSide == null) {
                        exists = level.getBlockState(pos).getBlock() instanceof StorageEndpointBlock;
                    } else if (level.getBlockState(pos).getBlock() instanceof ServerCableBlock) {
                        BlockEntity blockEntity = level.getBlockEntity(pos);
                        exists = blockEntity instanceof ServerCableBlockEntity cable && cable.hasEndpoint(cableSide);
                    } else {
                        exists = false;
                    }
                    return exists
                            && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                                    <= 64.0D;
                },
                false);
    }

    private static ClientContext createClientContext(Inventory inventory, RegistryFriendlyByteBuf buffer) {
        Level level = inventory.player.level();
        // The null checks let this run without a buffer, defaulting to BlockPos.ZERO and no side.
        BlockPos pos = buffer == null ? BlockPos.ZERO : buffer.readBlockPos();
        int sideId = buffer == null ? -1 : buffer.readByte();
        // A negative or out-of-range side byte yields a null side, which makes stillValid look for
        // a standalone endpoint block.
        Direction side = sideId >= 0 && sideId < Direction.values().length ? Direction.values()[sideId] : null;
        return new ClientContext(
                new SimpleContainer(9),
                ContainerLevelAccess.create(level, pos),
                side,
                new SimpleContainerData(4));
    }

    private static Container createServerContainer(StorageEndpointConfiguration endpoint) {
        // initialize must run before the container is used, so the slots start with the
        // configuration's current filter entries.
        EndpointFilterContainer container = new EndpointFilterContainer(endpoint);
        container.initialize();
        return container;
    }

    private static ContainerData createServerData(StorageEndpointConfiguration endpoint) {
        // Values are computed from the configuration on every get, so toggles show up at the next
        // sync without extra bookkeeping.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_MODE -> endpoint.mode().ordinal();
                    case DATA_BLACKLIST -> endpoint.isBlacklist() ? 1 : 0;
                    case DATA_MATCH_TAGS -> endpoint.matchesTags() ? 1 : 0;
                    case DATA_IGNORE_COMPONENTS -> endpoint.ignoresData() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }

    private static final class EndpointFilterContainer extends SimpleContainer {
        private final StorageEndpointConfiguration endpoint;
        // Suppresses writing back to the endpoint while loading its filter entries
        private boolean synchronizing;

        private EndpointFilterContainer(StorageEndpointConfiguration endpoint) {
            super(9);
            this.endpoint = endpoint;
        }

        private void initialize() {
            synchronizing = true;
            for (int slot = 0; slot < 9; slot++) {
                // super.setItem also ends in setChanged, which is why the flag is raised before
                // the loop.
                super.setItem(slot, endpoint.getFilterEntry(slot));
            }
            synchronizing = false;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            if (synchronizing) {
                return;
            }
            // All nine entries are written on every change, not only the slot that changed.
            for (int slot = 0; slot < 9; slot++) {
                endpoint.setFilterEntry(slot, getItem(slot));
            }
        }
    }

    /**
     * Filter slots refuse placement and pickup, so their contents change only through
     * StorageEndpointMenu.clicked. isActive defers to the supplied condition.
     */
    private static final class GhostFilterSlot extends Slot {
        private final BooleanSupplier active;

        private GhostFilterSlot(Container container, int slot, int x, int y, BooleanSupplier active) {
            super(container, slot, x, y);
            this.active = active;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean isFake() {
            return true;
        }

        @Override
        public boolean isActive() {
            return active.getAsBoolean();
        }
    }

    /**
     * Holds the client-side parts so the buffer is read once before delegating to the main
     * constructor.
     */
    private record ClientContext(
            Container filterContainer,
            ContainerLevelAccess access,
            @Nullable Direction cableSide,
            ContainerData data) {
    }
}
