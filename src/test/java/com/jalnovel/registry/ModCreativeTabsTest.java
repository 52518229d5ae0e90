/*
 * Builds the mod's amulets creative tab with the default feature flags and operator items shown.
 * It then compares the listed items with each item registered under the jalnovel namespace. The
 * tab must be titled JalnoVel Amulets, leave out the seal cube and list nothing from outside the
 * mod.
 */
package com.jalnovel.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** L2: the amulets tab lists every item of the mod but the seal cube. */
class ModCreativeTabsTest {
    @Test
    void amuletsTabListsEveryItemButTheSealCube() {
        Game.client();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(JalnoVel.id("amulets"));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                Game.server().registryAccess()));
        // Collecting into a set makes an item listed more than once count once.
        Set<Item> listed = tab.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        List<Item> mine = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("jalnovel"))
                .map(BuiltInRegistries.ITEM::get).distinct().toList();
        assertEquals("JalnoVel Amulets", tab.getDisplayName().getString());
        assertFalse(listed.contains(ModItems.SEAL_CUBE.get()));
        assertTrue(listed.contains(ModItems.PARAGON_AMULET.get()));
        // The tab lists one item fewer than the mod has, and each listed item is the mod's. With
        // the seal cube absent, this leaves the seal cube as the only item missing.
        assertEquals(mine.size() - 1, listed.size());
        assertTrue(mine.containsAll(listed));
    }
}
