/*
 * Exercises the chrono amulet's two abilities end to end against a live game through the shared
 * Game helper: each test takes a fresh spot, equips the amulet, triggers an ability slot with
 * Game.press and advances the world with Game.tick before checking positions, health and the
 * player's chat messages. The message count is recorded before the first press so that
 * Game.messagesSince sees only what this test produced.
 */
package com.jalnovel.amulet.ability.chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** B16, B17: the chrono amulet's rewind and time stop. */
class ChronoAmuletTest {
    /** B16: with no trail walked there is nothing to rewind; after a walk and a wound, the rewind undoes both. */
    @Test
    void rewindWindsThePlayerBackAlongHisTrail() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.CHRONO_AMULET.get()));
        int from = player.messages.size();
        // The first press comes before any movement, so the rewind has no trail and must answer
        // "Nothing to rewind".
        Game.press(0);
        // Walks 120 one-tick steps of 0.05 blocks east, so the trail runs from x + 0.5 to x + 0.5
        // + 119 × 0.05 = x + 6.45.
        for (int i = 0; i < 120; i++) {
            player.teleportTo(at.getX() + 0.5 + i * 0.05, at.getY(), at.getZ() + 0.5);
            Game.tick(1);
        }
        player.hurt(player.damageSources().generic(), 8);
        Game.press(0);
        Game.tick(20);
        assertEquals(List.of("Nothing to rewind", "Rewound"), Game.messagesSince(from));
        // The expected landing point is the step-20 position, x + 1.5, about a hundred ticks back
        // from the last step; the 0.06 tolerance allows one 0.05 step either way.
        assertEquals(at.getX() + 0.5 + 20 * 0.05, player.getX(), 0.06);
        // Full health proves the 8 damage taken after the walk was undone along with the movement.
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    /** B17: a monster in the bubble hangs frozen and its hits are stored until time resumes; a boss is not stopped. */
    @Test
    void timeStopFreezesMonstersAndStoresTheirHits() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.CHRONO_AMULET.get()));
        // The zombie starts three blocks up, so if time stop failed it would fall.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY() + 3, at.getZ() + 0.5);
        Monster wither = Game.spawn(EntityType.WITHER, at.getX() - 4.5, at.getY() + 3, at.getZ() + 0.5);
        int from = player.messages.size();
        Game.press(1);
        Game.tick(10);
        // Read after 10 ticks, when the bubble is already holding it.
        double frozenAt = zombie.getY();
        // This 5-point hit lands during the stop and must not show until time resumes.
        zombie.hurt(player.damageSources().playerAttack(player), 5);
        Game.tick(40);
        assertTrue(frozenAt > at.getY() + 2);
        assertEquals(frozenAt, zombie.getY());
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        // The wither, also spawned three up, has fallen, so bosses are left running.
        assertTrue(wither.getY() < at.getY() + 1, "wither at " + wither.getY());
        // By 130 ticks after the press the stored hit has been applied, and 20 ticks later the
        // zombie has fallen.
        Game.tick(80);
        assertEquals(zombie.getMaxHealth() - 5, zombie.getHealth(), 0.01);
        Game.tick(20);
        assertTrue(zombie.getY() < at.getY() + 1, "zombie at " + zombie.getY());
        // Only one message is expected, so resuming time posts nothing.
        assertEquals(List.of("Time stops"), Game.messagesSince(from));
    }
}
