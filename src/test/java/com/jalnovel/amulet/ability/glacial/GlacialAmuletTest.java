/*
 * Checks the glacial amulet's rupture (slot 0) and frost nova (slot 1) using the Game helper to
 * place the player and a zombie, fire the ability and tick the world. Results are read from the
 * count of IceSpikeEntity near the spot, the zombie's health and effects, and the chat messages
 * posted since the press.
 */
package com.jalnovel.amulet.ability.glacial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.IceSpikeEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B9, B10: the glacial amulet's rupture and frost nova. */
class GlacialAmuletTest {
    @Test
    void glacialRuptureRaisesSpikesThroughTheFoeAhead() {
        BlockPos at = Game.freshSpot();
        // Yaw 0 faces south, +z, where the zombie is placed six blocks ahead.
        Game.player().setYRot(0);
        Game.wear(new ItemStack(ModItems.GLACIAL_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(0);
        Game.tick(10);
        // More than five spikes within 20 blocks show the rupture raised a line of them, not just
        // one.
        assertTrue(Game.overworld().getEntitiesOfClass(IceSpikeEntity.class, new AABB(at).inflate(20)).size() > 5);
        // One strike costs exactly 8 health, slows the zombie and sets its frozen ticks.
        assertEquals(zombie.getMaxHealth() - 8, zombie.getHealth(), 0.01);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(zombie.getTicksFrozen() > 0);
    }

    /** B9: in mid-air there is no ground to rupture. */
    @Test
    void glacialRuptureRefusesWithoutGround() {
        BlockPos at = Game.freshSpot();
        // Ten blocks up there is no ground to rupture from.
        Game.player().teleportTo(at.getX() + 0.5, at.getY() + 10, at.getZ() + 0.5);
        Game.wear(new ItemStack(ModItems.GLACIAL_AMULET.get()));
        int from = Game.player().messages.size();
        Game.press(0);
        assertEquals(List.of("No ground to rupture"), Game.messagesSince(from));
        // A refused rupture must not leave any spikes behind.
        assertTrue(Game.overworld().getEntitiesOfClass(IceSpikeEntity.class, new AABB(at).inflate(20)).isEmpty());
    }

    /** B10: the nova chills the foes around at once and its rings of spikes hurt them. */
    @Test
    void frostNovaChillsAndImpalesFoesAround() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.GLACIAL_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY(), at.getZ() + 0.5);
        int from = player.messages.size();
        Game.press(1);
        // Checked before any tick: the chill lands at the moment of the press.
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        Game.tick(12);
        // The spike rings take 12 ticks to reach the zombie four blocks out and cost it exactly 6.
        assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth(), 0.01);
        assertTrue(Game.overworld().getEntitiesOfClass(IceSpikeEntity.class, new AABB(at).inflate(10)).size() > 30);
        // The caster stands at the centre of the nova and must take none of its damage.
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(List.of("Frost nova"), Game.messagesSince(from));
    }
}
