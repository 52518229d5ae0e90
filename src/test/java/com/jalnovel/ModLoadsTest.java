/*
 * Starts the game with the mod and checks what it registered: counts and sorted id lists per
 * registry, keeping only the mod's namespace, the network payloads and their direction, the
 * default attributes of its creatures, two old item ids and the server's authentication setting. A
 * second case runs the refresh command over two running cooldowns. Both go through Game, whose
 * calls start the game only on first use.
 */
package com.jalnovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalnovel.registry.ModEntities;
import com.jalnovel.registry.ModItems;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** L1, L3, L4 and K1: the game loads the mod as it starts a mod, and its commands answer. */
class ModLoadsTest {
    @Test
    void modRegistersItsContentAndAnswersCommands() {
        // Starting the client is what fills the registries read below.
        Game.client();
        // Only ids in the mod's namespace are counted, so the game's own 1,000-odd items and types
        // never change these numbers.
        assertEquals(33, ids(BuiltInRegistries.ITEM.keySet()).size());
        assertEquals(27, ids(BuiltInRegistries.ENTITY_TYPE.keySet()).size());
        List<String> blocks = List.of("jewelers_bench", "runic_obelisk", "seal_barrier");
        // The three blocks each also have a block entity type, so the same sorted list serves both
        // checks.
        assertEquals(blocks, ids(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(blocks, ids(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        // subList(0, 2) is jewelers_bench and runic_obelisk; seal_barrier has no menu, and only
        // the bench has a recipe type and serializer.
        assertEquals(blocks.subList(0, 2), ids(BuiltInRegistries.MENU.keySet()));
        assertEquals(blocks.subList(0, 1), ids(BuiltInRegistries.RECIPE_TYPE.keySet()));
        assertEquals(blocks.subList(0, 1), ids(BuiltInRegistries.RECIPE_SERIALIZER.keySet()));
        assertEquals(List.of("amulets"), ids(BuiltInRegistries.CREATIVE_MODE_TAB.keySet()));
        assertEquals(List.of("feat"), ids(BuiltInRegistries.TRIGGER_TYPES.keySet()));
        assertEquals(List.of("activate_ability", "aura_sync", "fx", "god_strike", "petal_swarm", "return_point_sync",
                "rewind_effect", "shadow_mark_sync", "shadow_soldier", "strike_target_sync"), ids(PayloadRegistrar.PAYLOADS.keySet()));
        // Of the ten payloads only activate_ability is sent from client to server; every other one
        // is filtered out as client-bound.
        assertEquals(List.of(JalnoVel.id("activate_ability")), PayloadRegistrar.PAYLOADS.values().stream()
                .filter(PayloadRegistrar.Entry::toServer).map(e -> e.type().id()).toList());
        // Only these four of the 27 entity types bring their own attribute supplier; the rest are
        // absent from the view.
        assertEquals(List.of("hellhound", "monarch_bee", "seal_core", "shadow_player"),
                ids(CommonHooks.getAttributesView().keySet().stream().map(BuiltInRegistries.ENTITY_TYPE::getKey).toList()));
        AttributeSupplier bee = DefaultAttributes.getSupplier(ModEntities.MONARCH_BEE.get());
        assertEquals(List.of(10.0, 0.9), List.of(bee.getValue(Attributes.MAX_HEALTH), bee.getValue(Attributes.FLYING_SPEED)));
        AttributeSupplier hound = DefaultAttributes.getSupplier(ModEntities.HELLHOUND.get());
        assertEquals(List.of(30.0, 6.0), List.of(hound.getValue(Attributes.MAX_HEALTH), hound.getValue(Attributes.ATTACK_DAMAGE)));
        assertEquals(4.0, DefaultAttributes.getSupplier(ModEntities.SHADOW_PLAYER.get()).getValue(Attributes.ATTACK_SPEED));
        AttributeSupplier core = DefaultAttributes.getSupplier(ModEntities.SEAL_CORE.get());
        assertEquals(List.of(80.0, 1.0), List.of(core.getValue(Attributes.MAX_HEALTH), core.getValue(Attributes.KNOCKBACK_RESISTANCE)));
        // The old id storm_amulet must resolve to the very Item object behind LIGHTNING_AMULET, as
        // block_hole_amulet must to the geomancy amulet.
        Item legacy = BuiltInRegistries.ITEM.get(JalnoVel.id("storm_amulet"));
        assertEquals(ModItems.LIGHTNING_AMULET.get(), legacy);
        assertEquals(ModItems.GEOMANCY_AMULET.get(), BuiltInRegistries.ITEM.get(JalnoVel.id("block_hole_amulet")));
        assertFalse(Game.server().usesAuthentication());
    }

    /** The paths of the mod's ids among {@code ids}, sorted. */
    private static List<String> ids(Collection<ResourceLocation> ids) {
        // Sorting the paths makes each comparison independent of registration order.
        return ids.stream().filter(id -> id.getNamespace().equals(JalnoVel.MOD_ID)).map(ResourceLocation::getPath).sorted().toList();
    }

    /** K1: refresh clears the running cooldowns, counts them, and the next cast goes through. */
    @Test
    void refreshClearsRunningCooldowns() {
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.AEGIS_AMULET.get()));
        // Keys 0 and 1 start two cooldowns, so the command must answer with a count of 2.
        Game.press(0);
        Game.press(1);
        assertEquals(List.of("Refreshed 2"), Game.run("/jalnovel refresh"));
        // The message count is taken after the command, so only what the next cast says is
        // compared.
        int from = Game.player().messages.size();
        Game.press(0);
        // The cast's own announcement, not a recharging notice, shows that the cooldown on key 0
        // is gone.
        assertEquals(List.of("Mirror ward"), Game.messagesSince(from));
    }
}
