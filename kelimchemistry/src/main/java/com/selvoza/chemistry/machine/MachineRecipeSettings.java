/*
 * Keeps a machine's recipe choices: an optional locked recipe id and an optional chemical sample
 * filter for each input slot, with the slot count fixed at construction. An empty string means no
 * lock, and null means an unfiltered slot. load and save write both as empty strings, under keys
 * built from a prefix the caller supplies, so sets stored under different prefixes stay apart.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalSample;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class MachineRecipeSettings {
    private final ChemicalSample[] slotFilters;
    /**
     * Never null, because setLockedRecipe turns null into the empty string; a blank value reads
     * back as no lock.
     */
    private String lockedRecipeId = "";

    public MachineRecipeSettings(int inputSlots) {
        if (inputSlots <= 0) {
            throw new IllegalArgumentException("inputSlots must be positive");
        }
        this.slotFilters = new ChemicalSample[inputSlots];
    }

    public Optional<String> lockedRecipeId() {
        return lockedRecipeId.isBlank() ? Optional.empty() : Optional.of(lockedRecipeId);
    }

    public void setLockedRecipe(String recipeId) {
        this.lockedRecipeId = recipeId == null ? "" : recipeId;
    }

    public void clearLockedRecipe() {
        lockedRecipeId = "";
    }

    public int slotCount() {
        return slotFilters.length;
    }

    public @Nullable ChemicalSample slotFilter(int slot) {
        return slot >= 0 && slot < slotFilters.length ? slotFilters[slot] : null;
    }

    /**
     * Returns false and changes nothing when the slot is out of range or already holds this
     * sample, so true means the filter really changed.
     */
    public boolean setSlotFilter(int slot, @Nullable ChemicalSample sample) {
        if (slot < 0 || slot >= slotFilters.length || slotFilters[slot] == sample) {
            return false;
        }
        slotFilters[slot] = sample;
        return true;
    }

    /**
     * Clears every filter, then fills slots from 0 in iteration order. Extra samples are dropped,
     * and slots past the last sample stay null; for example, two samples given to four slots set
     * slots 0 and 1 only.
     */
    public void assignSlotFilters(Iterable<ChemicalSample> samples) {
        Arrays.fill(slotFilters, null);
        int slot = 0;
        for (ChemicalSample sample : samples) {
            if (slot >= slotFilters.length) {
                break;
            }
            slotFilters[slot++] = sample;
        }
    }

    public void clearSlotFilters() {
        Arrays.fill(slotFilters, null);
    }

    /**
     * Keys are prefix_locked_recipe and prefix_filter_<slot>, so prefix reactor and slot 2 give
     * reactor_filter_2. Missing keys read as empty, and only as many filter keys as this object
     * has slots are read.
     */
    public void load(ValueInput input, String prefix) {
        lockedRecipeId = input.getStringOr(prefix + "_locked_recipe", "");
        for (int slot = 0; slot < slotFilters.length; slot++) {
            slotFilters[slot] = parseSample(input.getStringOr(prefix + "_filter_" + slot, ""));
        }
    }

    public void save(ValueOutput output, String prefix) {
        output.putString(prefix + "_locked_recipe", lockedRecipeId);
        for (int slot = 0; slot < slotFilters.length; slot++) {
            ChemicalSample filter = slotFilters[slot];
            output.putString(prefix + "_filter_" + slot, filter == null ? "" : filter.name());
        }
    }

    /**
     * A name that matches no ChemicalSample constant loads as null instead of throwing.
     */
    private static @Nullable ChemicalSample parseSample(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return ChemicalSample.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
