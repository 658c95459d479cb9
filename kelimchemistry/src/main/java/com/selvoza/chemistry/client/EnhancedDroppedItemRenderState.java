/*
 * Extends the dropped item render state with a depth scale (default 1), ground, water and
 * block-item flags, motion speed, three rotations and a settled flag.
 */
package com.selvoza.chemistry.client;

import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

public final class EnhancedDroppedItemRenderState extends ItemEntityRenderState {
    public float depthScale = 1;
    public boolean onGround;
    public boolean inWater;
    public boolean blockItem;
    public float motionSpeed;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public boolean settled;
}
