/*
 * Checks the lightning amulet's dash (slot 0) and storm call (slot 1), each with one success and
 * one refusal. Tests face the player and place zombies or walls with the Game helper, then read
 * the player's position, the zombie's health and effects, the StormCloudEntity count near the spot
 * and the chat messages.
 */
package com.jalnovel.amulet.ability.lightning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.StormCloudEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B1, B2: the lightning amulet's dash and storm call. */
class LightningAmuletTest {
    @Test
    void lightningDashBlinksAheadAndShocksTheFoeOnTheWay() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // Yaw 0 faces +z, the axis the dash follows.
        player.setYRot(0);
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.tick(5);
        // The zombie stands five blocks ahead, on the path of the dash.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 5.5);
        Game.press(0);
        // The dash carries the player more than 15 blocks along z and leaves x unchanged.
        assertTrue(player.getZ() > at.getZ() + 15, "dashed to z " + player.getZ());
        assertEquals(at.getX() + 0.5, player.getX(), 0.01);
        // Passing through costs the zombie exactly 4 health and slows it.
        assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth(), 0.01);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    /** B1: a wall right ahead blocks the dash. */
    @Test
    void lightningDashRefusesAWall() {
        BlockPos at = Game.freshSpot();
        Game.player().setYRot(0);
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.tick(5);
        // South is +z, so the stone at feet and head height is two blocks high right in front of
        // the player.
        Game.overworld().setBlockAndUpdate(at.south(), Blocks.STONE.defaultBlockState());
        Game.overworld().setBlockAndUpdate(at.south().above(), Blocks.STONE.defaultBlockState());
        int from = Game.player().messages.size();
        Game.press(0);
        // A blocked dash leaves the player at the starting z.
        assertEquals(at.getZ() + 0.5, Game.player().getZ(), 0.01);
        assertEquals(List.of("The way is blocked"), Game.messagesSince(from));
    }

    @Test
    void stormCallStrikesNearbyFoesFromACloud() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        // The zombie is six blocks away, within the storm's reach.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 6.5, at.getY(), at.getZ() + 0.5);
        int from = Game.player().messages.size();
        Game.press(1);
        assertEquals(List.of("Storm strikes 1 targets"), Game.messagesSince(from));
        assertEquals(1, Game.overworld().getEntitiesOfClass(StormCloudEntity.class, new AABB(at).inflate(10)).size());
        Game.tick(40);
        // Within 40 ticks the cloud has taken at least 6 health.
        assertTrue(zombie.getHealth() <= zombie.getMaxHealth() - 6, "health " + zombie.getHealth());
        Game.tick(40);
        // By 80 ticks the cloud has gone.
        assertTrue(Game.overworld().getEntitiesOfClass(StormCloudEntity.class, new AABB(at).inflate(10)).isEmpty());
    }

    /** B2: with no foe in reach the storm is not called. */
    @Test
    void stormCallRefusesWithoutTargets() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        // At 30 blocks the zombie is beyond the 25-block reach named in the refusal.
        Game.spawn(EntityType.ZOMBIE, at.getX() + 30.5, at.getY(), at.getZ() + 0.5);
        int from = Game.player().messages.size();
        Game.press(1);
        assertEquals(List.of("No targets within 25 blocks"), Game.messagesSince(from));
        // A refused call spawns no cloud.
        assertTrue(Game.overworld().getEntitiesOfClass(StormCloudEntity.class, new AABB(at).inflate(10)).isEmpty());
    }
}
