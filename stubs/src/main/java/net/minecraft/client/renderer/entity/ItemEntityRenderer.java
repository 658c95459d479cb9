// Stand-in for Minecraft's ItemEntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity, ItemEntityRenderState> {
    private final ItemModelResolver itemModelResolver;

    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public ItemEntityRenderState createRenderState() { return new ItemEntityRenderState(); }

    @Override
    public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bobOffset = entity.bobOffs;
        state.extractItemGroupRenderState(entity, entity.getItem(), itemModelResolver);
    }

    @Override
    public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // No bob or spin is applied here; Minecraft lifts and turns the item by its age and bob
        // offset before submitting copies.
        if (!state.item.isEmpty()) {
            submitMultipleFromCount(poseStack, collector, state.lightCoords, state, RandomSource.create(state.seed),
                    state.item.getModelBoundingBox());
        }
    }

    /** Submits one copy of the item per count step (1, 2-16, 17-32, 33-48, 49+), each nudged a little. */
    public static void submitMultipleFromCount(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            ItemClusterRenderState state, RandomSource random, AABB bounds) {
        int copies = state.count <= 1 ? 1 : state.count <= 16 ? 2 : state.count <= 32 ? 3 : state.count <= 48 ? 4 : 5;
        for (int copy = 0; copy < copies; copy++) {
            poseStack.pushPose();
            if (copy > 0) {
                poseStack.translate((random.nextFloat() - 0.5F) * 0.15F, (random.nextFloat() - 0.5F) * 0.15F,
                        (random.nextFloat() - 0.5F) * 0.15F);
            }
            collector.submitItem(poseStack, state.item, lightCoords, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
