// Stand-in for Minecraft's Shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() { }

    private static VoxelShape of(List<AABB> boxes) {
        List<AABB> copy = List.copyOf(boxes);
        return new VoxelShape() {
            @Override
            public List<AABB> toAabbs() { return copy; }
        };
    }

    public static VoxelShape empty() { return of(List.of()); }
    public static VoxelShape block() { return box(0, 0, 0, 1, 1, 1); }
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return of(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    /**
     * Concatenates boxes, overlaps included; Minecraft merges the union, so its toAabbs can list
     * fewer, different boxes.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) boxes.addAll(s.toAabbs());
        return of(boxes);
    }
}
