/*
 * Turns the bundled high-resolution resource pack on or off in the game's pack repository and
 * mirrors the result into a client config flag. setEnabled applies the change and then stores
 * whatever selection actually resulted, while synchronizeWithSelection only stores the current
 * state. Both go through resourcePackRepository, which reloads the repository first if the pack is
 * not yet known.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Toggles the bundled high-resolution texture pack and mirrors its selection in the client config.
 */
public final class HighResolutionTexturePack {
    public static final String PACK_ID = "mod/kelimchemistry:resourcepacks/kelimchemistry_32x";

    private HighResolutionTexturePack() {}

    /** Stores the current pack selection as the config preference. */
    public static void synchronizeWithSelection() {
        persistPreference(isEnabled());
    }

    public static boolean isEnabled() {
        return resourcePackRepository().getSelectedIds().contains(PACK_ID);
    }

    public static void setEnabled(boolean enabled) {
        persistPreference(apply(enabled));
    }

    private static boolean apply(boolean enabled) {
        Minecraft minecraft = Minecraft.getInstance();
        PackRepository repository = resourcePackRepository();
        List<String> selected = new ArrayList<>(repository.getSelectedIds());
        // List.remove returns true only if the pack was present; when nothing changed, the options
        // save and the resource reload are skipped.
        boolean changed = enabled ? addIfMissing(selected) : selected.remove(PACK_ID);
        if (!changed) {
            return selected.contains(PACK_ID);
        }

        // The new selection is written, copied into the options, saved, and only then are
        // resources reloaded.
        repository.setSelected(selected);
        minecraft.options.updateResourcePacks(repository);
        minecraft.options.save();
        minecraft.reloadResourcePacks();
        // Reports the repository's real state afterwards, which the stored preference then follows
        // rather than the requested value.
        return repository.getSelectedIds().contains(PACK_ID);
    }

    private static PackRepository resourcePackRepository() {
        PackRepository repository = Minecraft.getInstance().getResourcePackRepository();
        if (!repository.isAvailable(PACK_ID)) {
            repository.reload();
        }
        return repository;
    }

    private static void persistPreference(boolean enabled) {
        // Skips writing and saving the config when the value is already the same.
        if (ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get() == enabled) return;

        ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.set(enabled);
        ClientConfig.SPEC.save();
    }

    private static boolean addIfMissing(List<String> selected) {
        if (selected.contains(PACK_ID)) return false;

        selected.add(PACK_ID);
        return true;
    }
}
