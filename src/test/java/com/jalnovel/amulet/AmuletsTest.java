/*
 * Drives the ability keys through Game.press, the key mapping and the packet, and compares the
 * chat answers: a cast, a recharging notice, an unbound key, and the Paragon's crouch swap. Each
 * case starts from freshSpot, so no cooldown or return point carries over.
 */
package com.jalnovel.amulet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A2: ability keys cast the worn amulet's abilities through the key mapping and the packet. */
class AmuletsTest {
    @Test
    void keysCastAnswerRechargingAndEmptyKeys() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.RECALL_AMULET.get()));
        int from = Game.player().messages.size();
        Game.press(0);
        Game.press(1);
        // The second press of key 1 falls inside its cooldown, so it answers with the 60s recharge
        // notice instead of recalling.
        Game.press(1);
        // Slot index 2 is shown to the player as key 3, one-based.
        Game.press(2);
        assertEquals(List.of("Return point set at " + at.getX() + ", " + at.getY() + ", " + at.getZ(), "Recalled",
                "Recall Amulet is recharging (60s)", "No ability bound to key 3"), Game.messagesSince(from));
    }

    /** A2: crouching swaps the Paragon's Recall key for its sneak fusion, Set Return Point. */
    @Test
    void crouchingCastsTheSneakFusion() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        List<ItemStack> inputs = List.of(new ItemStack(ModItems.RECALL_AMULET.get()),
                new ItemStack(ModItems.LIGHTNING_AMULET.get()), new ItemStack(ModItems.SHADOW_AMULET.get()));
        // Choices {0, 0, 0} pick the first option of each input, and the expected messages show
        // that key 0 then holds Recall.
        Game.wear(Fusion.fuse(inputs, new int[] {0, 0, 0}, player.getRandom()));
        int from = player.messages.size();
        // Crouching for the first press swaps Recall for Set Return Point; the second, upright
        // press recalls from 6 blocks along +z back to z + 0.5.
        player.setShiftKeyDown(true);
        Game.press(0);
        player.setShiftKeyDown(false);
        player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(0);
        assertEquals(at.getZ() + 0.5, player.getZ(), 0.01);
        assertEquals(List.of("Return point set at " + at.getX() + ", " + at.getY() + ", " + at.getZ(), "Recalled"),
                Game.messagesSince(from));
    }
}
