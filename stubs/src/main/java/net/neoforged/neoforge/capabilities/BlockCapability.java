// Stand-in for NeoForge's BlockCapability: keeps the block entity providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jspecify.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final String name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability(String name) {
        this.name = name;
    }

    public static <T, C> BlockCapability<T, C> create(String name) {
        // Each call builds a new capability even for a name already used, whereas NeoForge's
        // create returns the one instance held for that name.
        return new BlockCapability<>(name);
    }

    public String name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, ignored -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    public @Nullable T getCapability(@Nullable BlockEntity blockEntity, C context) {
        if (blockEntity == null || blockEntity.isRemoved()) {
            return null;
        }
        for (ICapabilityProvider<BlockEntity, C, T> provider : providers.getOrDefault(blockEntity.getType(), List.of())) {
            T found = provider.getCapability(blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
