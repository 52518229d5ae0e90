/*
 * Tests the infernal amulet's hellhound summon (slot 0) and underworld express (slot 1) through
 * the Game helper. The express test presses three times while changing who stands nearby, so each
 * press hits a different branch, and the messages are compared in that order.
 */
package com.jalnovel.amulet.ability.infernal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.HellhoundEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B21, B22: the infernal amulet's hellhounds and underworld express. */
class InfernalAmuletTest {
    @Test
    void hellhoundsRiseAroundThePlayer() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.INFERNAL_AMULET.get()));
        // A zombie six blocks away gives the hounds something to attack.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        int from = Game.player().messages.size();
        Game.press(0);
        Game.tick(20);
        // Exactly four hounds are expected within 8 blocks after 20 ticks.
        List<HellhoundEntity> hounds = Game.overworld().getEntitiesOfClass(HellhoundEntity.class, new AABB(at).inflate(8));
        assertEquals(4, hounds.size());
        assertEquals(List.of("Hellhounds summoned"), Game.messagesSince(from));
        // 80 ticks after the summon the zombie has lost health to the hounds.
        Game.tick(60);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void underworldExpressDragsTheWeakAndRefusesOtherwise() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.INFERNAL_AMULET.get()));
        int from = Game.player().messages.size();
        // No mob stands near yet, so the first press must report no one in range.
        Game.press(1);
        Monster brute = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        // Raising the base maximum to 100 leaves current health at 20, as checked at the end, and
        // makes this zombie too strong to drag.
        brute.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        Game.press(1);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY(), at.getZ() + 0.5);
        // The brute is still in range here, but only the normal zombie is dragged ("Dragged 1").
        Game.press(1);
        Game.tick(80);
        assertEquals(List.of("No one within 20 blocks", "All within 20 blocks are too strong", "Dragged 1 into the underworld"),
                Game.messagesSince(from));
        assertFalse(zombie.isAlive());
        // The brute keeps its 20 health, so being skipped did not hurt it.
        assertEquals(20, brute.getHealth());
    }
}
