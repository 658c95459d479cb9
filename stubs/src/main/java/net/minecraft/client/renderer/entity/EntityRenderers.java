// Stand-in for Minecraft's entity renderer registry: providers per entity type, renderers made on first use.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() { return PROVIDERS; }

    public static EntityRenderer<?, ?> rendererFor(EntityType<?> type) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        // Renderers are built lazily on first lookup here; Minecraft builds them all when
        // resources reload.
        return RENDERERS.computeIfAbsent(type, ignored -> provider.create(new EntityRendererProvider.Context()));
    }

    /** Extracts and submits one entity at its position; false when no renderer is registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean submit(Entity entity, SubmitNodeCollector collector, float partialTick) {
        EntityRenderer renderer = rendererFor(entity.getType());
        if (renderer == null) {
            return false;
        }
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) state.x, (float) state.y, (float) state.z);
        renderer.submit(state, poseStack, collector, new CameraRenderState());
        return true;
    }
}
