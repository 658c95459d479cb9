// Stand-in for Minecraft's VoxelShape: a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    public abstract List<AABB> toAabbs();

    public boolean isEmpty() { return toAabbs().isEmpty(); }

    /**
     * An empty shape gives a zero box here; Minecraft throws UnsupportedOperationException.
     */
    public AABB bounds() {
        List<AABB> boxes = toAabbs();
        if (boxes.isEmpty()) return new AABB(0, 0, 0, 0, 0, 0);
        double x0 = 1, y0 = 1, z0 = 1, x1 = 0, y1 = 0, z1 = 0;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }
}
