/*
 * Settings menu for either a standalone storage endpoint block or one side of a server cable,
 * showing nine filter slots, the player inventory and seven synced integers. On the server the
 * filter slots sit on an EndpointFilterContainer that copies the endpoint configuration's entries
 * and writes all nine back whenever it is marked changed, while the data values are read live from
 * the configuration. On the client both are blank local stores filled by vanilla menu sync. Filter
 * clicks copy one item of the carried stack without consuming it, button ids 0 to 5 call toggles
 * on the configuration, and cableSide decides which block stillValid expects at the position.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.StorageEndpointBlock;
import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.block.entity.StorageEndpointBlockEntity;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.storage.StorageEndpointConfiguration;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageRedstoneMode;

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

import org.jspecify.annotations.Nullable;

/**
 * Filter and settings menu for a storage endpoint block or one endpoint face of
 * a server cable. The filter slots are ghost slots, so quick-move does nothing.
 */
public final class StorageEndpointMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 176;

    public static final int IMAGE_HEIGHT = 231;

    private static final int PLAYER_SLOT_START = 9;

    /**
     * Indices into the seven ContainerData values; createServerData fills them and the getters
     * below decode them, so both must keep the same numbering.
     */
    private static final int DATA_MODE = 0;

    private static final int DATA_BLACKLIST = 1;

    private static final int DATA_MATCH_TAGS = 2;

    private static final int DATA_IGNORE_COMPONENTS = 3;

    private static final int DATA_PRIORITY = 4;

    private static final int DATA_REDSTONE_MODE = 5;

    private static final int DATA_ACTIVE = 6;

    /**
     * An EndpointFilterContainer on the server and a plain nine-slot SimpleContainer on the
     * client.
     */
    private final Container filterContainer;

    private final ContainerLevelAccess access;

    /**
     * Null on the client, so clicked and clickMenuButton change nothing there and rely on the
     * server's synced result.
     */
    private final @Nullable StorageEndpointConfiguration endpoint;

    /**
     * Null for a standalone endpoint block; otherwise the cable side whose endpoint stillValid
     * must still find.
     */
    private final @Nullable Direction cableSide;

    private final ContainerData data;

    public StorageEndpointMenu(
        final int containerId,
        final Inventory playerInventory,
        final RegistryFriendlyByteBuf extraData
    ) {
        // Client constructor: the extra data must hold the block position followed by one side
        // byte.
        this(
            containerId,
            playerInventory,
            createClientContext(playerInventory, extraData)
        );
    }

    public StorageEndpointMenu(
        final int containerId,
        final Inventory playerInventory,
        final StorageEndpointBlockEntity endpoint
    ) {
        // Standalone endpoint block, so cableSide is null.
        this(
            containerId,
            playerInventory,
            createServerContainer(endpoint),
            ContainerLevelAccess.create(endpoint.getLevel(), endpoint.getBlockPos()),
            endpoint,
            null,
            createServerData(endpoint)
        );
    }

    public StorageEndpointMenu(
        final int containerId,
        final Inventory playerInventory,
        final ServerCableBlockEntity cable,
        final Direction cableSide
    ) {
        // Filter contents, synced data and settings all come from the configuration of the given
        // cable side.
        this(
            containerId,
            playerInventory,
            createServerContainer(cable.configuration(cableSide)),
            ContainerLevelAccess.create(cable.getLevel(), cable.getBlockPos()),
            cable.configuration(cableSide),
            cableSide,
            createServerData(cable.configuration(cableSide))
        );
    }

    private StorageEndpointMenu(
        final int containerId,
        final Inventory playerInventory,
        final ClientContext context
    ) {
        // The client gets no configuration, so the filter container and data are only display
        // copies.
        this(containerId, playerInventory, context.filterContainer(), context.access(), null, context.cableSide(), context.data());
    }

    private StorageEndpointMenu(
        final int containerId,
        final Inventory playerInventory,
        final Container filterContainer,
        final ContainerLevelAccess access,
        final @Nullable StorageEndpointConfiguration endpoint,
        final @Nullable Direction cableSide,
        final ContainerData data
    ) {
        super(ModMenuTypes.STORAGE_ENDPOINT.get(), containerId);
        // Rejects a filter container with fewer than nine slots or data with fewer than seven
        // values.
        checkContainerSize(filterContainer, 9);
        checkContainerDataCount(data, 7);

        this.filterContainer = filterContainer;
        this.access = access;
        this.endpoint = endpoint;
        this.cableSide = cableSide;
        this.data = data;

        for (int slot = 0; slot < 9; slot++) {
            // 3×3 grid at 22-pixel spacing; slot 4, for example, sits at x 104+22=126, y 50+22=72,
            // and the slot ids 0–8 match the container slots that clicked relies on.
            this.addSlot(new GhostFilterSlot(filterContainer, slot, 104 + (slot % 3) * 22, 50 + (slot / 3) * 22, () -> true));
        }
        // Player slots therefore start at menu slot id 9.
        this.addStandardInventorySlots(playerInventory, 8, 147);
        // Registers the seven values so the server's live readings reach the client's
        // SimpleContainerData.
        this.addDataSlots(data);
    }

    public StorageEndpointMode mode() {
        final int id = this.data.get(DATA_MODE);
        final StorageEndpointMode[] modes = StorageEndpointMode.values();
        // Any id outside the enum's range falls back to STORAGE instead of throwing.
        return id >= 0 && id < modes.length ? modes[id] : StorageEndpointMode.STORAGE;
    }

    public boolean isBlacklist() {
        // The flag getters treat any nonzero value as true, matching the 1/0 encoding in
        // createServerData.
        return this.data.get(DATA_BLACKLIST) != 0;
    }

    public boolean matchesTags() {
        return this.data.get(DATA_MATCH_TAGS) != 0;
    }

    public boolean ignoresComponents() {
        return this.data.get(DATA_IGNORE_COMPONENTS) != 0;
    }

    public int priority() {
        return this.data.get(DATA_PRIORITY);
    }

    public StorageRedstoneMode redstoneMode() {
        return StorageRedstoneMode.fromId(this.data.get(DATA_REDSTONE_MODE));
    }

    public boolean isActive() {
        return this.data.get(DATA_ACTIVE) != 0;
    }

    @Override
    public void clicked(
        final int slotId,
        final int button,
        final ContainerInput containerInput,
        final Player player
    ) {
        // Ids outside 0–8, including player slots and negative ids for clicks outside the window,
        // go to vanilla handling.
        if (slotId < 0 || slotId >= 9) {
            super.clicked(slotId, button, containerInput, player);
            return;
        }

        if (this.endpoint != null) {
            final ItemStack carried = this.getCarried();
            // Puts a one-count copy of the carried stack in the slot without taking it, and an
            // empty hand clears the slot; SimpleContainer.setItem marks the container changed,
            // which on the server writes the filter back to the endpoint.
            this.filterContainer.setItem(slotId, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            this.broadcastChanges();
        }
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        if (this.endpoint == null) {
            return false;
        }
        // Button ids: 0 blacklist, 1 tag matching, 2 ignore data, 3 priority down, 4 priority up,
        // 5 redstone mode.
        if (id == 0) {
            this.endpoint.toggleBlacklist();
        } else if (id == 1) {
            this.endpoint.toggleTagMatching();
        } else if (id == 2) {
            this.endpoint.toggleIgnoreData();
        } else if (id == 3) {
            this.endpoint.changePriority(-1);
        } else if (id == 4) {
            this.endpoint.changePriority(1);
        } else if (id == 5) {
            this.endpoint.cycleRedstoneMode();
        } else {
            // Unknown ids are reported as unhandled and skip the broadcast.
            return false;
        }
        this.broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // Filter slots accept nothing, so shift-click has nowhere to move a stack.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.access.evaluate((level, pos) -> {
            // For a cable side, the block must still be a server cable whose entity still has an
            // endpoint on that side; otherwise the block must still be a storage endpoint.
            final boolean targetExists = this.cableSide == null
                ? level.getBlockState(pos).getBlock() instanceof StorageEndpointBlock
                : level.getBlockState(pos).getBlock() instanceof ServerCableBlock
                    && level.getBlockEntity(pos) instanceof ServerCableBlockEntity cable
                    && cable.hasEndpoint(this.cableSide);
            // 64 is 8 squared, so the player must stay within 8 blocks of the block centre; the
            // false fallback applies when the access has no level.
            return targetExists && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
        }, false);
    }

    private static ClientContext createClientContext(final Inventory playerInventory, final RegistryFriendlyByteBuf extraData) {
        final Level level = playerInventory.player.level();
        // Without extra data the position falls back to BlockPos.ZERO and the side to -1.
        final BlockPos pos = extraData == null ? BlockPos.ZERO : extraData.readBlockPos();
        final int sideId = extraData == null ? -1 : extraData.readByte();
        // A side byte outside 0–5, such as -1, becomes null, which makes stillValid expect a
        // standalone endpoint block.
        final Direction side = sideId < 0 || sideId >= Direction.values().length
            ? null
            : Direction.values()[sideId];

        return new ClientContext(
            new SimpleContainer(9),
            ContainerLevelAccess.create(level, pos),
            side,
            new SimpleContainerData(7)
        );
    }

    private static Container createServerContainer(final StorageEndpointConfiguration endpoint) {
        final EndpointFilterContainer container = new EndpointFilterContainer(endpoint);
        // initialize copies the endpoint's current entries before the menu's first sync.
        container.initialize();
        return container;
    }

    private static ContainerData createServerData(final StorageEndpointConfiguration endpoint) {
        // Each get reads the configuration live, so a toggle shows up at the next broadcastChanges
        // without extra bookkeeping.
        return new ContainerData() {
            @Override
            public int get(final int index) {
                return switch (index) {
                    case DATA_MODE -> endpoint.mode().ordinal();
                    case DATA_BLACKLIST -> endpoint.isBlacklist() ? 1 : 0;
                    case DATA_MATCH_TAGS -> endpoint.matchesTags() ? 1 : 0;
                    case DATA_IGNORE_COMPONENTS -> endpoint.ignoresData() ? 1 : 0;
                    case DATA_PRIORITY -> endpoint.priority();
                    case DATA_REDSTONE_MODE -> endpoint.redstoneMode().ordinal();
                    case DATA_ACTIVE -> endpoint.isActive() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(final int index, final int value) {
                // Server-owned state is synchronized one way only.
            }

            @Override
            public int getCount() {
                // Must stay 7 to pass checkContainerDataCount in the constructor.
                return 7;
            }
        };
    }

    /** Non-insertable filter field; selecting a carried stack clones one item into it. */
    private static final class GhostFilterSlot extends Slot {
        /**
         * Decides whether the slot is shown; the menu always passes a supplier that returns true.
         */
        private final BooleanSupplier active;

        private GhostFilterSlot(final Container container, final int slot, final int x, final int y, final BooleanSupplier active) {
            super(container, slot, x, y);
            this.active = active;
        }

        /**
         * Both rules return false, so vanilla click logic never moves items here; clicked sets the
         * filter contents directly.
         */
        @Override
        public boolean mayPlace(final ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(final Player player) {
            return false;
        }

        @Override
        public boolean isFake() {
            return true;
        }

        @Override
        public boolean isActive() {
            return this.active.getAsBoolean();
        }
    }

    /** Small synchronized view over endpoint-owned filter entries. */
    private static final class EndpointFilterContainer extends SimpleContainer {
        private final StorageEndpointConfiguration endpoint;

        /**
         * True while initialize loads entries, because super.setItem calls setChanged; without it,
         * loading slot 0 would write all nine slots back while slots 1–8 were still empty and
         * erase the endpoint's other entries.
         */
        private boolean synchronizing;

        private EndpointFilterContainer(final StorageEndpointConfiguration endpoint) {
            super(9);
            this.endpoint = endpoint;
        }

        private void initialize() {
            this.synchronizing = true;
            for (int slot = 0; slot < 9; slot++) {
                super.setItem(slot, this.endpoint.getFilterEntry(slot));
            }
            this.synchronizing = false;
        }

        @Override
        public void setChanged() {
            // Any change writes all nine slots back to the endpoint, not just the one that
            // changed.
            super.setChanged();
            if (this.synchronizing) {
                return;
            }

            for (int slot = 0; slot < 9; slot++) {
                this.endpoint.setFilterEntry(slot, this.getItem(slot));
            }
        }
    }

    /**
     * Carries several values out of one static helper, because the client constructor must call
     * this(...) before it can run any other statement.
     */
    private record ClientContext(
        Container filterContainer,
        ContainerLevelAccess access,
        @Nullable Direction cableSide,
        ContainerData data
    ) {
    }
}
