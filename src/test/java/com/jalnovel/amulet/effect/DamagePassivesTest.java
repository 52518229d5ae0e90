package com.jalnovel.amulet.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** P2, P3, P5, P6, P7: passives that change what hurts the wearer and what happens to those who hurt them. */
class DamagePassivesTest {
    /** P2: the lightning amulet shocks its wearer every two seconds in water, never on dry land. */
    @Test
    void shortCircuitShocksTheWearerInWater() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        // Forty ticks on dry land must cost nothing.
        Game.tick(40);
        assertEquals(20, player.getHealth(), 0.001);
        Game.overworld().setBlockAndUpdate(spot, Blocks.WATER.defaultBlockState());
        // Forty ticks is two seconds, and the wearer must lose exactly 2 health in water over it.
        Game.tick(40);
        assertEquals(18, player.getHealth(), 0.001);
    }

    /** P3: an explosion hurts and throws the meteor amulet's wearer 60% less. */
    @Test
    void blastWardDampensExplosions() {
        float[] bare = blast(ItemStack.EMPTY);
        float[] warded = blast(new ItemStack(ModItems.METEOR_AMULET.get()));
        // The bare blast must hurt but not kill, or the 40% comparison below would compare clipped
        // numbers.
        assertTrue(bare[0] > 1 && bare[0] < 20);
        // The warded loss must be 0.4 of the bare loss, that is 60% less.
        assertEquals(bare[0] * 0.4f, warded[0], 0.01);
        assertTrue(warded[1] < bare[1]);
    }

    private static float[] blast(ItemStack amulet) {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(amulet);
        Game.tick(20);
        // The blast is 2 blocks east at power 1.5. ExplosionInteraction.NONE leaves the blocks
        // whole, so both runs stand on the same ground.
        Game.overworld().explode(null, spot.getX() + 2.5, spot.getY(), spot.getZ() + 0.5, 1.5f, Level.ExplosionInteraction.NONE);
        // Returns health lost and horizontal knockback speed.
        return new float[] {20 - player.getHealth(), (float) player.getDeltaMovement().horizontalDistance()};
    }

    /** P5: a mob striking the glacial amulet's wearer is chilled, and the wearer never freezes. */
    @Test
    void frostboundChillsAttackersAndNeverFreezes() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.GLACIAL_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, spot.getX() + 1.5, spot.getY(), spot.getZ() + 0.5);
        assertTrue(zombie.doHurtTarget(player));
        // Amplifier 2 is Slowness III.
        assertEquals(2, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(zombie.isFullyFrozen());
        // One tick must clear all 100 frozen ticks.
        player.setTicksFrozen(100);
        Game.tick(1);
        assertEquals(0, player.getTicksFrozen());
    }

    /** P6: the glacial amulet doubles fire damage only, the geomancy amulet fall damage, the librarian's all. */
    @Test
    void vulnerabilityMultipliesItsKindOfDamage() {
        float fall = fall(ItemStack.EMPTY);
        assertTrue(fall > 0);
        // The glacial amulet must leave fall damage unchanged, since it doubles fire only.
        assertEquals(fall, fall(new ItemStack(ModItems.GLACIAL_AMULET.get())), 0.001);
        assertEquals(2 * fall, fall(new ItemStack(ModItems.GEOMANCY_AMULET.get())), 0.001);
        assertEquals(2 * fall, fall(new ItemStack(ModItems.LIBRARIAN_AMULET.get())), 0.001);
        // Twenty ticks of burning cost the glacial wearer 2 health.
        assertEquals(2, burn(new ItemStack(ModItems.GLACIAL_AMULET.get())), 0.001);
    }

    private static float fall(ItemStack amulet) {
        BlockPos spot = Game.freshSpot();
        Game.wear(amulet);
        Game.tick(20);
        // A 7-block drop is enough to hurt, and 40 ticks let the player land.
        Game.player().teleportTo(spot.getX() + 0.5, spot.getY() + 7, spot.getZ() + 0.5);
        Game.tick(40);
        return 20 - Game.player().getHealth();
    }

    private static float burn(ItemStack amulet) {
        Game.freshSpot();
        Game.wear(amulet);
        Game.tick(20);
        Game.player().igniteForTicks(20);
        Game.tick(20);
        return 20 - Game.player().getHealth();
    }

    /** P7: the aegis amulet turns some arrows back at their shooter as the wearer's own, and lets the rest hit. */
    @Test
    void projectileDeflectReturnsSomeArrowsToTheShooter() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        ServerLevel level = Game.overworld();
        Game.wear(new ItemStack(ModItems.AEGIS_AMULET.get()));
        Monster skeleton = Game.spawn(EntityType.SKELETON, spot.getX() + 8.5, spot.getY(), spot.getZ() + 0.5);
        int deflected = 0, hit = 0;
        // Deflection happens only to some arrows, so up to 40 shots are fired and the loop stops
        // once both outcomes have been seen.
        for (int i = 0; i < 40 && (deflected == 0 || hit == 0); i++) {
            // Full health each round lets a drop below 20 mark this arrow as a hit.
            player.setHealth(20);
            player.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5); // back from the last knockback
            Arrow arrow = new Arrow(level, skeleton, new ItemStack(Items.ARROW), null);
            arrow.moveTo(spot.getX() + 7.5, spot.getY() + 1.5, spot.getZ() + 0.5);
            // The arrow is aimed along -x from 7 blocks off, at speed 1.6 with no spread, straight
            // at the wearer.
            arrow.shoot(-1, 0.05, 0, 1.6f, 0);
            level.addFreshEntity(arrow);
            Game.tick(10);
            if (arrow.getOwner() == player) {
                deflected++;
                // A returned arrow must be flying back toward +x, the skeleton's side.
                assertTrue(arrow.getDeltaMovement().x > 0);
            } else if (player.getHealth() < 20) {
                hit++;
            }
            // The arrow is discarded so a stuck one can't be read again next round. The 20-tick
            // wait lets the wearer's post-hit invulnerability run out.
            arrow.discard();
            Game.tick(20);
        }
        assertTrue(deflected > 0 && hit > 0);
    }
}
