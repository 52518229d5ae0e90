/*
 * Checks the shadow amulet's stealth against mob targeting, and its mark-then-swap. The stealth
 * tests set a zombie's target directly and read it back, so a null result shows the target being
 * refused while the player is hidden. Stealth is expected to end after a fixed time or at death.
 * The swap tests fix the player's facing so the look ray meets a mob placed straight ahead, and
 * read the outcome from chat and positions. The mark stays between presses and is read back
 * through ShadowMarks.
 */
package com.jalnovel.amulet.ability.stealth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** B3, B4: the shadow amulet's stealth and shadow swap. */
class ShadowAmuletTest {
    /** B3: stealth hides the player from mobs until it runs out. */
    @Test
    void stealthHidesThePlayerFromMobsUntilItRunsOut() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY(), at.getZ() + 0.5);
        // The zombie already targets the player, so the press must clear an existing target, not
        // only block new ones.
        zombie.setTarget(player);
        Game.press(0);
        assertTrue(player.isInvisible());
        assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
        assertNull(zombie.getTarget());
        // A fresh setTarget is refused too while the stealth lasts.
        zombie.setTarget(player);
        assertNull(zombie.getTarget());
        // Four hundred ticks outlast the stealth, after which invisibility is gone and targeting
        // works again.
        Game.tick(400);
        assertFalse(player.isInvisible());
        assertFalse(player.hasEffect(MobEffects.INVISIBILITY));
        zombie.setTarget(player);
        assertEquals(player, zombie.getTarget());
    }

    /** B3: death ends the stealth: the respawned player is seen and can be targeted again. */
    @Test
    void stealthEndsOnTheWearersDeath() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 4.5, at.getY(), at.getZ() + 0.5);
        Game.press(0);
        // A generic hit of 1000 kills the player outright while stealth is still active.
        Game.player().hurt(Game.player().damageSources().generic(), 1000);
        // respawn returns the player object that the checks below use, so the reference from
        // before death is not reused.
        ServerPlayer player = Game.server().getPlayerList().respawn(Game.player(), false);
        Game.tick(2);
        assertFalse(player.isInvisible());
        zombie.setTarget(player);
        assertEquals(player, zombie.getTarget());
    }

    /** B4: without a mark the swap is refused; marking the zombie, then pressing again swaps places with it. */
    @Test
    void shadowSwapMarksThenSwapsPlaces() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // Yaw 0 and pitch 0 face level toward +z, where the zombie is spawned 6 blocks out.
        player.setYRot(0);
        player.setXRot(0);
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        int from = player.messages.size();
        // With no zombie yet, the press has no mark to swap to and gives "No shadow mark".
        Game.press(1);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        // Now facing the zombie, this press marks it.
        Game.press(1);
        // Turning to yaw 180 faces away, so the third press must swap by the stored mark, not by
        // what the player looks at.
        player.setYRot(180);
        Game.press(1);
        Game.tick(12);
        String name = zombie.getDisplayName().getString();
        assertEquals(List.of("No shadow mark", "Marked " + name, "Swapped with " + name), Game.messagesSince(from));
        // The z positions are exchanged: the player stands where the zombie was, at +6.5, and the
        // zombie at the player's +0.5.
        assertEquals(at.getZ() + 6.5, player.getZ(), 0.01);
        assertEquals(at.getZ() + 0.5, zombie.getZ(), 0.01);
    }

    /** B4: a boss can't be marked. */
    @Test
    void shadowSwapRefusesToMarkABoss() {
        BlockPos at = Game.freshSpot();
        Game.player().setYRot(0);
        Game.player().setXRot(0);
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        Monster wither = Game.spawn(EntityType.WITHER, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        int from = Game.player().messages.size();
        Game.press(1);
        assertEquals(List.of(wither.getDisplayName().getString() + " can't be marked"), Game.messagesSince(from));
        // A refused mark must leave no mark stored for the player.
        assertNull(ShadowMarks.get(Game.player()));
    }
}
