/*
 * Registers a chemical analyzer point of interest and a chemist villager profession that uses it
 * as its job site. Both are held in deferred registers, and the holders resolve only after
 * register attaches those registers to the mod event bus. The profession links each villager level
 * to a trade set key.
 */
package com.selvoza.chemistry.registry;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModVillagers {
	private static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "kelimchemistry");
	private static final DeferredRegister<VillagerProfession> PROFESSIONS = DeferredRegister.create(Registries.VILLAGER_PROFESSION, "kelimchemistry");
	public static final ResourceKey<PoiType> CHEMICAL_ANALYZER_POI_KEY = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.fromNamespaceAndPath("kelimchemistry", "chemical_analyzer"));
	public static final ResourceKey<VillagerProfession> CHEMIST_KEY = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.fromNamespaceAndPath("kelimchemistry", "chemist"));

	/**
	 * The POI covers every block state of the analyzer, allows one villager ticket, and has a
	 * valid range of 1. The block holder is read inside the supplier, so it must already be filled
	 * when this entry is created.
	 */
	public static final DeferredHolder<PoiType, PoiType> CHEMICAL_ANALYZER_POI = POI_TYPES.register("chemical_analyzer", () -> new PoiType(
			Set.copyOf(ModBlocks.CHEMICAL_ANALYZER.get().getStateDefinition().getPossibleStates()),
			1,
			1
	));

	public static final DeferredHolder<VillagerProfession, VillagerProfession> CHEMIST = PROFESSIONS.register("chemist", () -> new VillagerProfession(
			Component.translatable("entity.kelimchemistry.villager.chemist"),
			holder -> holder.is(CHEMICAL_ANALYZER_POI_KEY),
			holder -> holder.is(CHEMICAL_ANALYZER_POI_KEY),
			ImmutableSet.of(Items.GLASS_BOTTLE, Items.PAPER, Items.REDSTONE),
			ImmutableSet.<Block>of(ModBlocks.CHEMICAL_ANALYZER.get()),
			SoundEvents.VILLAGER_WORK_CLERIC,
			tradeSets()
	));

	private ModVillagers() {
	}

	/**
	 * This must run during mod construction. If it is skipped, both holders stay unbound and get()
	 * fails.
	 */
	public static void register(IEventBus modBus) {
		POI_TYPES.register(modBus);
		PROFESSIONS.register(modBus);
	}

	/**
	 * This maps levels 1 to 5 to keys only. The trades themselves are looked up under these ids.
	 */
	private static Int2ObjectMap<ResourceKey<TradeSet>> tradeSets() {
		return Int2ObjectMap.ofEntries(
				Int2ObjectMap.entry(1, tradeSetKey(1)),
				Int2ObjectMap.entry(2, tradeSetKey(2)),
				Int2ObjectMap.entry(3, tradeSetKey(3)),
				Int2ObjectMap.entry(4, tradeSetKey(4)),
				Int2ObjectMap.entry(5, tradeSetKey(5))
		);
	}

	/**
	 * For example, level 3 yields kelimchemistry:chemist/level_3.
	 */
	private static ResourceKey<TradeSet> tradeSetKey(int level) {
		return ResourceKey.create(Registries.TRADE_SET, Identifier.fromNamespaceAndPath("kelimchemistry", "chemist/level_" + level));
	}
}
