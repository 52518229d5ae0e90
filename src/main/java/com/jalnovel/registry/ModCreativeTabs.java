/*
 * Registers a creative tab that sits after the vanilla combat tab, uses the lightning amulet as
 * its icon and lists the mod's registered items.
 */
package com.jalnovel.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "jalnovel");

    /**
     * The icon and item list are suppliers read when the tab is built, after items exist; every
     * entry of ModItems.ITEMS goes in, in the order getEntries yields them, except the seal cube,
     * which is matched by identity.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AMULETS =
            CREATIVE_MODE_TABS.register("amulets", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.jalnovel.amulets"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.LIGHTNING_AMULET.get().getDefaultInstance())
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries().stream()
                            .map(DeferredHolder::get)
                            .filter(item -> item != ModItems.SEAL_CUBE.get())
                            .forEach(output::accept))
                    .build());
}
