/*
 * Seals a zombie at 7 health into two cubes and then discards it. Opening the first cube on a
 * block top three blocks east yields one monster there, still at 7 health. Opening the second in
 * the air yields one monster three blocks ahead of the player, who faces north.
 */
package com.jalnovel.seal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** S1: opening a creature's seal cube releases it at the clicked spot, or ahead of the player. */
class SealCubeItemTest {
    @Test
    void openingTheCubeReleasesTheCreatureWhereClickedOrAhead() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // Yaw 180 faces north, toward negative z, where the second release is looked for.
        player.setYRot(180);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 4.5);
        zombie.setHealth(7);
        player.setItemInHand(InteractionHand.MAIN_HAND, SealCubeItem.ofCreature(zombie, player));
        // The second cube is made from the discarded zombie. Once removed, the zombie itself
        // cannot be counted as a released monster.
        zombie.discard();
        player.getInventory().setItem(1, SealCubeItem.ofCreature(zombie, player));
        // Using the cube on the top face of the block under at.offset(3, 0, 0) releases the
        // creature on that block and empties the main hand.
        Game.useOn(at.offset(3, -1, 0), Direction.UP);
        assertTrue(player.getMainHandItem().isEmpty());
        List<Monster> released = Game.overworld().getEntitiesOfClass(Monster.class, new AABB(at.offset(3, 0, 0)).inflate(0.2));
        assertEquals(1, released.size());
        // Health 7 carries over from the sealed zombie.
        assertEquals(7, released.get(0).getHealth(), 0.01);
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getInventory().getItem(1));
        player.getInventory().setItem(1, ItemStack.EMPTY);
        // Used with no block targeted, the cube releases the creature ahead of the player.
        Game.use();
        assertEquals(1, Game.overworld().getEntitiesOfClass(Monster.class, new AABB(at.offset(0, 0, -3)).inflate(0.2)).size());
    }
}
