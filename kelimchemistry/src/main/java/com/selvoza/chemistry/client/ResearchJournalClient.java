/*
 * Static client-side entry point that shows a research journal screen built from the given item
 * stack.
 */
package com.selvoza.chemistry.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ResearchJournalClient {
    private ResearchJournalClient() {
    }

    public static void open(ItemStack journal) {
        Minecraft.getInstance().setScreenAndShow(new ResearchJournalScreen(journal));
    }
}
