/*
 * Tests the cataclysm amulet's mark target and god strike. Pressing 0 marks the ground the player
 * looks at, and pressing 1 calls the strike onto that mark. The tests wait relative to
 * StrikeTimeline.IMPACT for the strike to land. The mark survives moving the player, so one test
 * marks once and then checks the refusals for another dimension and for too great a distance. A
 * global break-event listener shows that cancelled breaks keep the crater off guarded ground.
 */
package com.jalnovel.amulet.ability.strike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

/** B33, B34: the cataclysm amulet's mark target and god strike. */
class CataclysmAmuletTest {
    @Test
    void godStrikeFallsOnTheMarkedGround() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        int from = Game.player().messages.size();
        // Pitch 45 looks down, so the ray meets the floor about eye height ahead, reported as 2
        // blocks away.
        Game.look(0, 45);
        Game.press(0);
        Game.press(1);
        // Waiting IMPACT plus 5 ticks lets the strike land and resolve before the zombie and
        // ground are checked.
        Game.tick(StrikeTimeline.IMPACT + 5);
        Game.look(0, 0);
        assertEquals(List.of("Target marked 2 blocks away", "God strike"), Game.messagesSince(from));
        assertFalse(zombie.isAlive());
        // The ground block under the mark, one below at z+1, must have been dug out.
        assertTrue(Game.overworld().getBlockState(at.offset(0, -1, 1)).isAir());
    }

    /** A break event that a protection mod cancels keeps the crater's dig, rim and fire off that ground. */
    @Test
    void godStrikeLeavesGuardedGroundAlone() {
        BlockPos at = Game.freshSpot();
        // Lays a stone strip 56 blocks long and 5 wide, from 40 to 95 blocks east at y-1, z -2..2.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(40, -1, -2), at.offset(95, -1, 2))) {
            Game.overworld().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState()); // ground under the rim and scorch
        }
        // A one-element array lets the lambda read a flag the test can change later.
        boolean[] guarded = {true};
        // The listener stays on the global bus after the test, so it cancels every break only
        // while guarded[0] is true.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> event.setCanceled(guarded[0]));
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        Game.look(0, 45);
        Game.press(0);
        Game.press(1);
        // Forty ticks past impact leave time for the rim and fire to appear if they were going to.
        Game.tick(StrikeTimeline.IMPACT + 40);
        // Switched off so the still-registered listener stops cancelling breaks for later tests.
        guarded[0] = false;
        Game.look(0, 0);
        assertFalse(Game.overworld().getBlockState(at.offset(0, -1, 1)).isAir());
        // Every block from 8 west to 95 east, ground level up to 20 high and 8 either side must
        // still be air, so neither the rim nor fire landed on the guarded ground.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-8, 0, -8), at.offset(95, 20, 8))) {
            assertTrue(Game.overworld().getBlockState(pos).isAir(), pos::toString);
        }
    }

    /** B34: a mark in another dimension, or farther than 250 blocks, is refused. */
    @Test
    void godStrikeRefusesAForeignOrFarMark() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        int from = player.messages.size();
        Game.look(0, 45);
        Game.press(0);
        Game.look(0, 0);
        // The mark stays in the overworld while the player moves to the Nether at the same x and
        // z.
        player.teleportTo(Game.server().getLevel(Level.NETHER), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Game.press(1);
        // Three hundred blocks east in the overworld exceeds the 250 limit, and the message
        // reports that distance.
        player.teleportTo(Game.overworld(), at.getX() + 300.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Game.press(1);
        assertEquals(List.of("Target marked 2 blocks away", "The target is in another dimension",
                "Target too far: 300 blocks (max 250)"), Game.messagesSince(from));
    }

    @Test
    void markAndStrikeRefuseWithoutGroundOrMark() {
        Game.freshSpot();
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        int from = Game.player().messages.size();
        // Pitch -60 looks up into open sky, so the ray finds no ground within 200 blocks, no mark
        // is set and the strike refuses too.
        Game.look(0, -60);
        Game.press(0);
        Game.press(1);
        Game.look(0, 0);
        assertEquals(List.of("No target within 200 blocks", "No target"), Game.messagesSince(from));
    }
}
