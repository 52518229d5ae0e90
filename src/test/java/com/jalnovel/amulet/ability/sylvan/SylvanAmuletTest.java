/*
 * Checks the sylvan amulet's petal gun, bee monarch and root ensnare. Each test lets 5 ticks pass
 * on a fresh spot before equipping the amulet, then presses one ability index. The petal gun
 * spends a held flower per shot and caps its swarm at five blossoms. The bee monarch summons a
 * fixed count of bees whose stings poison the foe. Root ensnare refuses when there is no foe, or
 * when the block under the foe is stone, and holds the foe in place once it is on dirt.
 */
package com.jalnovel.amulet.ability.sylvan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.MonarchBeeEntity;
import com.jalnovel.entity.RootsEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B18, B19, B20: the sylvan amulet's petal gun, bee monarch and root ensnare. */
class SylvanAmuletTest {
    @Test
    void petalGunSpendsTheFlowerAndShootsTheFoe() {
        BlockPos at = Game.freshSpot();
        Game.tick(5);
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        // Two wither roses in the main hand: one shot spends one, so the count drops to 1.
        Game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WITHER_ROSE, 2));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 8.5);
        Game.press(0);
        assertEquals(1, Game.player().getMainHandItem().getCount());
        // Sixty ticks give the shot time to travel the 8 blocks and hurt the zombie.
        Game.tick(60);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    /** B18: at five blossoms the swarm is full. */
    @Test
    void petalGunRefusesAFullSwarm() {
        Game.freshSpot();
        Game.tick(5);
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        // Five shots, each after the refresh command, fill the swarm to its cap of five blossoms.
        for (int i = 0; i < 5; i++) {
            Game.run("/jalnovel refresh");
            Game.press(0);
        }
        // The sixth press also follows a refresh, so it differs from the first five only in the
        // swarm already being full.
        Game.run("/jalnovel refresh");
        int from = Game.player().messages.size();
        Game.press(0);
        assertEquals(List.of("The petal swarm is full"), Game.messagesSince(from));
    }

    @Test
    void beeMonarchCallsTwentyBeesThatStingTheFoe() {
        BlockPos at = Game.freshSpot();
        Game.tick(5);
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        int from = Game.player().messages.size();
        Game.press(1);
        Game.tick(40);
        // Bees are counted in a box reaching 40 blocks out from the spot, wide enough to include
        // those that flew at the zombie.
        assertEquals(20, Game.overworld().getEntitiesOfClass(MonarchBeeEntity.class, new AABB(at).inflate(40)).size());
        assertTrue(zombie.hasEffect(MobEffects.POISON));
        assertEquals(List.of("20 monarch bees summoned"), Game.messagesSince(from));
    }

    @Test
    void rootEnsnareNeedsAFoeOnSoil() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.tick(5);
        Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
        int from = Game.player().messages.size();
        // No zombie exists yet, so the press has no target to root.
        Game.press(2);
        // The zombie stands on the spot's stone floor, which roots refuse to grow in.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 5.5);
        Game.press(2);
        // Dirt placed under the zombie at y-1, z+5 gives the roots soil, so the third press
        // ensnares it.
        Game.overworld().setBlockAndUpdate(at.offset(0, -1, 5), Blocks.DIRT.defaultBlockState());
        Game.press(2);
        assertEquals(List.of("No target to root", "Roots can't grow in Stone", "Ensnared Zombie"), Game.messagesSince(from));
        // A push of one block per tick over 20 ticks must leave the zombie within 0.1 of its spawn
        // x while the roots hold it.
        zombie.setDeltaMovement(1, 0, 0);
        Game.tick(20);
        assertEquals(at.getX() + 0.5, zombie.getX(), 0.1);
        assertTrue(RootsEntity.isHolding(Game.overworld(), zombie));
    }
}
