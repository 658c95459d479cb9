/*
 * Turns chemistry data into item stacks for showing recipes: the item a composition comes from,
 * and the sample items it yields, built either from a composition's chemical amounts or from
 * ready-made chemical stacks. Both sample methods are all-or-nothing, and sampleCount sets how
 * many items each amount shows as.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ChemistryRecipeDisplay {
    private ChemistryRecipeDisplay() {
    }

    public static ItemStack sourceStack(ItemComposition composition) {
        // Identifier.parse throws on a malformed id. An id that names no item resolves to air in
        // the defaulted item registry, which becomes EMPTY.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(composition.itemId()));
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    public static List<ItemStack> sampleStacks(ItemComposition composition) {
        List<ItemStack> products = new ArrayList<>();
        for (ChemicalAmount amount : composition.outputs()) {
            ChemicalSample sample = ChemicalSample.fromUnit(amount.unit()).orElse(null);
            // If any output has no sample, or (below) no sample item, the whole result is an empty
            // list rather than a partial one.
            if (sample == null) {
                return List.of();
            }
            Item item = ModItems.sampleItem(sample).map(holder -> holder.get()).orElse(null);
            if (item == null) {
                return List.of();
            }
            products.add(new ItemStack(item, sampleCount(amount, composition.sampleScale())));
        }
        return List.copyOf(products);
    }

    /**
     * Follows the same all-or-nothing rule, but counts come straight from each chemical stack,
     * with no rounding or clamping.
     */
    public static List<ItemStack> sampleStacks(List<ChemicalStack> chemicalStacks) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ChemicalStack chemicalStack : chemicalStacks) {
            Item item = ModItems.sampleItem(chemicalStack.sample()).map(holder -> holder.get()).orElse(null);
            if (item == null) {
                return List.of();
            }
            stacks.add(new ItemStack(item, chemicalStack.count()));
        }
        return List.copyOf(stacks);
    }

    // Rounds up and clamps the displayed sample count to a single stack (1..64).
    public static int sampleCount(ChemicalAmount amount, int sampleScale) {
        // FRACTION amounts are scaled first, so 0.25 with sampleScale 10 gives ceil(2.5) = 3.
        // Other units use the amount as it is, so 100 shows as 64 and 0 shows as 1.
        if (amount.measureUnit() == ChemicalMeasureUnit.FRACTION) {
            return Math.max(1, Math.min(64, (int) Math.ceil(amount.amount() * sampleScale)));
        }
        return Math.max(1, Math.min(64, (int) Math.ceil(amount.amount())));
    }
}
