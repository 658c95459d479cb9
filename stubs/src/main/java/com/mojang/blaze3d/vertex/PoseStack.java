// Stand-in for Mojang's PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public Pose last() { return poses.peek(); }

    public boolean isClear() { return poses.size() == 1; }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal())));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
        // For a uniform positive scale the game's PoseStack leaves normals untouched, but this
        // stub still scales them by the reciprocals.
        if (x != 0 && y != 0 && z != 0) {
            last().normal().scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
