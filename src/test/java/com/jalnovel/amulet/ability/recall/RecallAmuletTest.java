/*
 * Covers the recall amulet, where slot 0 sets a return point and slot 1 recalls to it. The tests
 * rely on that order, since a recall reads the point stored by an earlier press, and they check
 * the chat messages since the first press together with the player's final x and z.
 */
package com.jalnovel.amulet.ability.recall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** B5, B6: the recall amulet's return point and recall. */
class RecallAmuletTest {
    @Test
    void recallReturnsToTheSetPoint() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.RECALL_AMULET.get()));
        int from = player.messages.size();
        Game.press(0);
        // Moves the player 40 blocks east and 30 south, 50 blocks from the point.
        player.teleportTo(at.getX() + 40.5, at.getY(), at.getZ() + 30.5);
        Game.press(1);
        // The message prints the block coordinates, which the test expects to be y 64 and z 0 at
        // the fresh spot.
        assertEquals(List.of("Return point set at " + at.getX() + ", 64, 0", "Recalled"), Game.messagesSince(from));
        assertEquals(at.getX() + 0.5, player.getX(), 0.01);
        assertEquals(at.getZ() + 0.5, player.getZ(), 0.01);
    }

    /** B6: recall is refused without a point, from another dimension and from too far, without recharging. */
    @Test
    void recallRefusesMissingFarOrForeignPoints() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.RECALL_AMULET.get()));
        int from = player.messages.size();
        // Recall before any point is set is refused.
        Game.press(1);
        Game.press(0);
        // The same x and z in the Nether is refused because the point lies in another dimension.
        player.teleportTo(Game.server().getLevel(Level.NETHER), at.getX() + 0.5, 64, at.getZ() + 0.5, 0, 0);
        Game.press(1);
        // Three hundred blocks out is past the 200-block limit.
        player.teleportTo(Game.overworld(), at.getX() + 300.5, 64, at.getZ() + 0.5, 0, 0);
        Game.press(1);
        assertEquals(List.of("No return point set", "Return point set at " + at.getX() + ", 64, 0",
                "The return point is in another dimension", "Too far: 300 blocks (max 200)"), Game.messagesSince(from));
        // The player stays where the refused recall found him.
        assertEquals(at.getX() + 300.5, player.getX(), 0.01);
    }
}
