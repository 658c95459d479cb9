/*
 * Registers two per-entity attachment types, each holding a list of strings. Each defaults to an
 * empty list, is saved as a string list under the field named in fieldOf, and is copied over when
 * its holder dies. register must be given the mod event bus so the deferred entries get created.
 */
package com.selvoza.chemistry.registry;

import com.mojang.serialization.Codec;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "kelimchemistry");

    /**
     * The default from List.of is immutable, so code that records a discovery must set a new list
     * rather than add to the one it got.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> RESEARCH_DISCOVERIES =
            ATTACHMENTS.register("research_discoveries", () -> AttachmentType.builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf().fieldOf("discoveries"))
                    .copyOnDeath()
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> CHEMICAL_DISCOVERIES =
            ATTACHMENTS.register("chemical_discoveries", () -> AttachmentType.builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf().fieldOf("chemicals"))
                    .copyOnDeath()
                    .build());

    private ModAttachments() {
    }

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }
}
