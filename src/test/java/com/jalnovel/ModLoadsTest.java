package com.jalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** L1, L3, L4 and K1: the game loads the mod as it starts a mod, and its commands answer. */
class ModLoadsTest {
    @Test
    void modRegistersItsContentAndAnswersCommands() {
        Game.client();
        assertEquals(27, BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("jalnovel")).count());
        assertTrue(BuiltInRegistries.ITEM.containsKey(JalnoVel.id("lightning_amulet")));
        Item legacy = BuiltInRegistries.ITEM.get(JalnoVel.id("storm_amulet"));
        assertEquals(ModItems.LIGHTNING_AMULET.get(), legacy);
        assertEquals(ModItems.GEOMANCY_AMULET.get(), BuiltInRegistries.ITEM.get(JalnoVel.id("block_hole_amulet")));
        assertFalse(Game.server().usesAuthentication());
    }

    /** K1: refresh clears the running cooldowns, counts them, and the next cast goes through. */
    @Test
    void refreshClearsRunningCooldowns() {
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.AEGIS_AMULET.get()));
        Game.press(0);
        Game.press(1);
        assertEquals(List.of("Refreshed 2"), Game.run("/jalnovel refresh"));
        int from = Game.player().messages.size();
        Game.press(0);
        assertEquals(List.of("Mirror ward"), Game.messagesSince(from));
    }
}
