// Stand-in for Minecraft's block entity renderer registry: providers per type, renderers made on first use.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> providers() { return PROVIDERS; }

    public static BlockEntityRenderer<?, ?> rendererFor(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        // Renderers are built lazily on first lookup here, and a new registration drops the cached
        // one; Minecraft builds them all when resources reload.
        return RENDERERS.computeIfAbsent(type, ignored -> provider.create(new BlockEntityRendererProvider.Context()));
    }

    /** Extracts and submits one block entity at its position; false when no renderer is registered for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean submit(BlockEntity blockEntity, SubmitNodeCollector collector, float partialTick) {
        BlockEntityRenderer renderer = rendererFor(blockEntity.getType());
        if (renderer == null) {
            return false;
        }
        BlockEntityRenderState state = renderer.createRenderState();
        CameraRenderState camera = new CameraRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(blockEntity.getBlockPos().getX(), blockEntity.getBlockPos().getY(), blockEntity.getBlockPos().getZ());
        renderer.submit(state, poseStack, collector, camera);
        return true;
    }
}
