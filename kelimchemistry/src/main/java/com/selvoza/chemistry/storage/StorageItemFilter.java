/*
 * Decides whether an item resource passes an endpoint's filter list. allows walks the entries,
 * skipping empty slots, and stops at the first one that matches accepts. matches accepts the same
 * item (with or without identical components) or, when tag matching is on, any tag shared with the
 * filter item.
 */
package com.selvoza.chemistry.storage;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class StorageItemFilter {
	private StorageItemFilter() {
	}

	public static boolean allows(
		ItemResource resource,
		List<ItemStack> entries,
		boolean blacklist,
		boolean matchTags,
		boolean ignoreData
	) {
		// An empty resource is rejected even when the filter list is empty.
		if (resource.isEmpty()) {
			return false;
		}

		ItemStack resourceStack = resource.toStack();
		boolean hasEntry = false;
		boolean matched = false;
		for (ItemStack filterStack : entries) {
			if (filterStack.isEmpty()) {
				continue;
			}

			hasEntry = true;
			if (matches(resourceStack, filterStack, matchTags, ignoreData)) {
				matched = true;
				break;
			}
		}

		// With no non-empty entries every resource passes in both modes. Otherwise a whitelist
		// passes matches and a blacklist passes non-matches, e.g. blacklist true and matched true
		// gives false.
		return !hasEntry || blacklist != matched;
	}

	private static boolean matches(ItemStack resourceStack, ItemStack filterStack, boolean matchTags, boolean ignoreData) {
		if (
			resourceStack.is(filterStack.getItem())
				&& (ignoreData || ItemStack.isSameItemSameComponents(resourceStack, filterStack))
		) {
			return true;
		}

		// The tag fallback ignores ignoreData: any tag of the filter item that the resource also
		// carries is enough.
		return matchTags && filterStack.tags().anyMatch(resourceStack::is);
	}
}
