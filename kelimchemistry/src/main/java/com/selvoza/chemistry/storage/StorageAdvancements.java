/*
 * Awards an advancement in the kelimchemistry namespace to a server player. It looks the path up
 * in the server's advancement registry, and the three constants hold the paths that callers pass
 * in.
 */
package com.selvoza.chemistry.storage;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class StorageAdvancements {
	public static final String NETWORK_ONLINE = "storage_network_online";
	public static final String STORAGE_ATTACHED = "storage_attached";
	public static final String FIRST_TRANSACTION = "storage_transaction";

	private StorageAdvancements() {
	}

	public static void award(ServerPlayer player, String path) {
		AdvancementHolder advancement = player.level().getServer().getAdvancements().get(
			Identifier.fromNamespaceAndPath("kelimchemistry", path)
		);
		// A path with no loaded advancement resolves to null and is skipped without error, so a
		// mistyped path grants nothing instead of throwing.
		if (advancement != null) {
			player.getAdvancements().award(advancement, "trigger");
		}
	}
}
