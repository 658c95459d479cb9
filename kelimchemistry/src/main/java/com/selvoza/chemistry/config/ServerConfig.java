/*
 * Declares the server-side NeoForge config spec: two top-level integer limits for dropped items,
 * and a fastLeafDecay section with an on/off switch and two integer limits. Every integer uses
 * defineInRange, so the spec itself holds the allowed bounds and the default for each value.
 * Values defined between push and pop are stored inside that section, so their full keys read like
 * fastLeafDecay.delayTicks.
 */
package com.selvoza.chemistry.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-side gameplay and performance tuning options. */
public final class ServerConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue DROPPED_ITEM_PHYSICS_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_SIMULATED_DROPPED_ITEMS;
    public static final ModConfigSpec.BooleanValue ENABLE_FAST_LEAF_DECAY;
    public static final ModConfigSpec.IntValue LEAF_DECAY_DELAY_TICKS;
    public static final ModConfigSpec.IntValue MAX_LEAF_DECAY_PER_TICK;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Default 32, accepted range 8 to 128.
        DROPPED_ITEM_PHYSICS_DISTANCE = builder
                .comment("Maximum distance from a player for full dropped-item physics.")
                .translation("config.kelimchemistry.dropped_item_physics_distance")
                .defineInRange("droppedItemPhysicsDistance", 32, 8, 128);
        // Default 256, accepted range 16 to 2048.
        MAX_SIMULATED_DROPPED_ITEMS = builder
                .comment("Maximum number of dropped items receiving full physics per level and tick.")
                .translation("config.kelimchemistry.max_simulated_dropped_items")
                .defineInRange("maxSimulatedDroppedItems", 256, 16, 2048);
        // Opens the fastLeafDecay section, so the next three keys can use short names such as
        // enabled without clashing at top level.
        builder.push("fastLeafDecay");
        ENABLE_FAST_LEAF_DECAY = builder
                .comment("Accelerate the decay of non-persistent leaves after a supporting log is broken.")
                .translation("config.kelimchemistry.enable_fast_leaf_decay")
                .define("enabled", true);
        // The lower bound is 0, so a zero delay is allowed; maxLeavesPerTick below starts at 1, so
        // at least one leaf is always checked per tick.
        LEAF_DECAY_DELAY_TICKS = builder
                .comment("Delay in ticks before queued leaves are checked for log support.")
                .translation("config.kelimchemistry.leaf_decay_delay_ticks")
                .defineInRange("delayTicks", 5, 0, 200);
        MAX_LEAF_DECAY_PER_TICK = builder
                .comment("Maximum number of queued leaves checked per level and tick.")
                .translation("config.kelimchemistry.max_leaf_decay_per_tick")
                .defineInRange("maxLeavesPerTick", 64, 1, 512);
        // Closes the section before build, so SPEC is built back at top level.
        builder.pop();
        SPEC = builder.build();
    }

    private ServerConfig() {
    }
}
