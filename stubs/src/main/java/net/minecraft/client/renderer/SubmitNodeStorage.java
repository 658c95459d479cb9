// Stand-in for Minecraft's submit storage: keeps every submission, and the vertices custom geometry wrote.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public record Vertex(Vector3f position, int red, int green, int blue, int alpha, float u, float v, int light) {
    }

    public record Submission(int order, RenderType renderType, ItemStack item, Matrix4f pose, List<Vertex> vertices, int light) {
    }

    public final List<Submission> submissions = new ArrayList<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) { return new Ordered(order); }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords) {
        order(0).submitItem(poseStack, item, lightCoords, overlayCoords);
    }

    public int vertexCount() { return submissions.stream().mapToInt(s -> s.vertices().size()).sum(); }

    public List<ItemStack> items() {
        return submissions.stream().filter(s -> s.item() != null).map(Submission::item).toList();
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(int order) { this.order = order; }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            Recorder recorder = new Recorder();
            renderer.render(poseStack.last(), recorder);
            recorder.flush();
            submissions.add(new Submission(order, renderType, null, new Matrix4f(poseStack.last().pose()), recorder.vertices, 0));
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords) {
            submissions.add(new Submission(order, null, item.stack(), new Matrix4f(poseStack.last().pose()), List.of(), lightCoords));
        }
    }

    private static final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        private Vector3f position;
        private int red = 255, green = 255, blue = 255, alpha = 255, light;
        private float u, v;

        private void flush() {
            if (position != null) {
                vertices.add(new Vertex(position, red, green, blue, alpha, u, v, light));
                position = null;
            }
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            flush();
            position = pose.pose().transformPosition(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        /**
         * Overlay is dropped here, and setNormal below stores no normal, though a real vertex
         * consumer writes both into the vertex.
         */
        @Override
        public VertexConsumer setOverlay(int overlay) { return this; }

        @Override
        public VertexConsumer setLight(int light) {
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            flush();
            return this;
        }
    }
}
