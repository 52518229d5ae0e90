/*
 * Covers the geomancy amulet's rock shield, block hole and seismic slam by driving them through
 * the Game helper: slot 0 raises the shield, slot 1 hurls the held block, slot 2 slams the ground.
 * Each test records the message count first and then compares the messages produced since with the
 * exact expected list, alongside entity, block and health checks.
 */
package com.jalnovel.amulet.ability.geomancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.BlockHoleEntity;
import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B11, B12, B13: the geomancy amulet's rock shield, block hole and seismic slam. */
class GeomancyAmuletTest {
    /** B11: a shell of nearby stone soaks hits up to twice the player's health, refuses a second, breaks when spent. */
    @Test
    void rockShieldAbsorbsDamageUntilBroken() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        // A zombie one block away supplies a real mob hit for the shield to absorb.
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        int from = player.messages.size();
        Game.press(0);
        // The shell's source blocks are read straight from the RockShellEntity; in the Overworld
        // every one must be plain stone.
        assertTrue(RockShellEntity.of(player).sources().stream().allMatch(rock -> rock.state().is(Blocks.STONE)));
        assertFalse(RockShellEntity.of(player).sources().isEmpty());
        // Full health after the hit means the shell took it all.
        zombie.doHurtTarget(player);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The messages show one "holds 40 damage" line, so this second press does not raise a
        // second shell with fresh capacity.
        Game.run("/jalnovel refresh");
        Game.press(0);
        Game.tick(20);
        // The shell holds 40 (twice the 20 maximum health) and already spent the zombie's first
        // hit, so 40 points break it and exactly that first hit's worth reaches the player.
        player.hurt(player.damageSources().mobAttack(zombie), 40);
        Game.tick(1);
        float firstHit = (float) zombie.getAttributeValue(Attributes.ATTACK_DAMAGE);
        assertEquals(player.getMaxHealth() - firstHit, player.getHealth(), 0.01);
        // A broken shell removes its entity, so the lookup returns null.
        assertNull(RockShellEntity.of(player));
        List<String> messages = Game.messagesSince(from);
        // Only lines starting with "Rock" are compared, ignoring any other messages from the
        // presses.
        assertEquals(List.of("Rock shield holds 40 damage", "Rock shield up", "Rock shield broken"),
                messages.stream().filter(m -> m.startsWith("Rock")).toList());
        // In the Nether the shell is built of netherrack (minecraft:base_stone_nether), as in the game.
        ServerLevel nether = Game.server().getLevel(Level.NETHER);
        // Netherrack is placed under the same coordinates in the Nether so the shell has nether
        // stone to draw from there.
        nether.setBlockAndUpdate(at.below(), Blocks.NETHERRACK.defaultBlockState());
        player.teleportTo(nether, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Game.run("/jalnovel refresh");
        Game.press(0);
        assertTrue(RockShellEntity.of(player).sources().stream().allMatch(rock -> rock.state().is(Blocks.NETHERRACK)));
        assertFalse(RockShellEntity.of(player).sources().isEmpty());
    }

    /** B12: the hurled block becomes a hole that swallows every block of its kind around, and nothing else. */
    @Test
    void blockHoleSwallowsTheHeldBlocksKind() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // Dirt under the player is a different kind from the held stone, so it must survive the
        // hole.
        Game.overworld().setBlockAndUpdate(at.below(), Blocks.DIRT.defaultBlockState());
        // Pitch 90 looks straight down, aiming the hurled block at the ground underfoot.
        player.setXRot(90);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE));
        Game.wear(new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        int from = player.messages.size();
        Game.press(1);
        assertEquals(1, Game.overworld().getEntitiesOfClass(BlockHoleEntity.class, new AABB(at).inflate(5)).size());
        // 720 ticks is 36 seconds, long enough for the hole to finish and vanish.
        Game.tick(720);
        // Both a near spot and one eight blocks out on each axis are air, while the dirt directly
        // below stays.
        assertTrue(Game.overworld().getBlockState(at.offset(3, -1, 3)).isAir());
        assertTrue(Game.overworld().getBlockState(at.offset(-8, -1, 8)).isAir());
        assertTrue(Game.overworld().getBlockState(at.below()).is(Blocks.DIRT));
        assertTrue(Game.overworld().getEntitiesOfClass(BlockHoleEntity.class, new AABB(at).inflate(5)).isEmpty());
        // The message names the block by its display name, not its id.
        assertEquals(List.of("Absorbing " + Blocks.STONE.getName().getString()), Game.messagesSince(from));
    }

    /** B12: an empty hand, an unbreakable block or one with a block entity can't be hurled. */
    @Test
    void blockHoleRefusesNoBlockOrAnUnabsorbableOne() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        int from = player.messages.size();
        // The first press has an empty hand, then bedrock, then the bench; each refusal names the
        // block by display name.
        Game.press(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.BEDROCK));
        Game.press(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JEWELERS_BENCH.get()));
        Game.press(1);
        assertEquals(List.of("Hold a block in your main hand", "Bedrock can't be absorbed",
                "Jeweler's Bench can't be absorbed"), Game.messagesSince(from));
    }

    /** B13: the slam's ring throws and slows the foes it reaches; in mid-air there is no ground to slam. */
    @Test
    void seismicSlamStrikesFoesInItsRing() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        // The near zombie is 6 blocks away, inside the ring; the far one is about 17.9 blocks away
        // (√(8² + 16²)), outside it.
        Monster near = Game.spawn(EntityType.ZOMBIE, at.getX() + 6.5, at.getY(), at.getZ() + 0.5);
        Monster far = Game.spawn(EntityType.ZOMBIE, at.getX() - 7.5, at.getY(), at.getZ() + 16.5);
        // Ten blocks up there is nothing underfoot, so the first press must be refused.
        player.teleportTo(at.getX() + 0.5, at.getY() + 10, at.getZ() + 0.5);
        int from = player.messages.size();
        Game.press(2);
        player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        Game.press(2);
        Game.tick(20);
        assertEquals(List.of("No ground to slam", "Seismic slam"), Game.messagesSince(from));
        // The near zombie loses exactly 8 and is slowed; the far one is untouched.
        assertEquals(near.getMaxHealth() - 8, near.getHealth(), 0.01);
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(far.getMaxHealth(), far.getHealth());
    }
}
