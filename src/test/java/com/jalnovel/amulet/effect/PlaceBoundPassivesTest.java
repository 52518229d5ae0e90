package com.jalnovel.amulet.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

import org.junit.jupiter.api.Test;

/** P4, P9, P10, P11, P14: passives that hold only in water, a biome, a dimension, a library or the sun. */
class PlaceBoundPassivesTest {
    /** P4: the meteor amulet weakens its wearer while in water, and the weakness leaves with the water. */
    @Test
    void inWaterEffectHoldsOnlyInWater() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.METEOR_AMULET.get()));
        Game.tick(2);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
        Game.overworld().setBlockAndUpdate(spot, Blocks.WATER.defaultBlockState());
        Game.tick(2);
        assertTrue(player.getEffect(MobEffects.WEAKNESS).isInfiniteDuration());
        assertWrappedHeal(new InWaterEffect(new SlowHealingEffect(0.5F)), player, 2);
        Game.overworld().setBlockAndUpdate(spot, Blocks.AIR.defaultBlockState());
        Game.tick(2);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
    }

    /** P9: the sylvan amulet speeds and mends in a forest; in a desert it slows and weakens, and that lingers. */
    @Test
    void inBiomeEffectsFollowTheBiome() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        ServerLevel level = Game.overworld();
        Holder<Biome> before = level.getBiome(player.blockPosition());
        try {
            Game.wear(new ItemStack(ModItems.SYLVAN_AMULET.get()));
            level.setBiome(Biome.holder("forest", 0.7f, true));
            Game.tick(2);
            assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
            assertTrue(player.hasEffect(MobEffects.REGENERATION));
            assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            level.setBiome(Biome.holder("desert", 2.0f, false));
            Game.tick(2);
            assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
            assertFalse(player.hasEffect(MobEffects.REGENERATION));
            assertTrue(player.hasEffect(MobEffects.WEAKNESS));
            level.setBiome(Biome.PLAINS);
            Game.tick(100);
            int left = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration();
            assertTrue(left > 150 && left < 210, "slowness left " + left);
        } finally {
            level.setBiome(before);
        }
    }

    /** P10: the infernal amulet grants fire resistance in the Nether only. */
    @Test
    void inDimensionEffectHoldsOnlyInItsDimension() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.INFERNAL_AMULET.get()));
        Game.tick(2);
        assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        ServerLevel nether = Game.server().getLevel(Level.NETHER);
        nether.setBlockAndUpdate(spot.below(), Blocks.STONE.defaultBlockState());
        player.teleportTo(nether, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        Game.tick(2);
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        player.teleportTo(Game.overworld(), spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        Game.tick(2);
        assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE));
    }

    /** P11: the librarian amulet raises max health by a fifth near a bookshelf, and takes it back away from it. */
    @Test
    void nearBookshelvesRaisesMaxHealth() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.LIBRARIAN_AMULET.get()));
        Game.tick(2);
        assertEquals(20, player.getMaxHealth(), 0.001);
        Game.overworld().setBlockAndUpdate(spot.east(4), Blocks.BOOKSHELF.defaultBlockState());
        Game.tick(2);
        assertEquals(24, player.getMaxHealth(), 0.001);
        player.setHealth(24);
        Game.overworld().setBlockAndUpdate(spot.east(4), Blocks.AIR.defaultBlockState());
        Game.tick(2);
        assertEquals(20, player.getMaxHealth(), 0.001);
        assertEquals(20, player.getHealth(), 0.001);
    }

    /** P14: the sovereign amulet weakens its wearer in sunlight, not under a roof nor at night. */
    @Test
    void inSunlightEffectHoldsOnlyUnderTheSun() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        ServerLevel level = Game.overworld();
        long time = level.getDayTime();
        try {
            level.setDayTime(1000);
            Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
            Game.tick(2);
            assertTrue(player.hasEffect(MobEffects.WEAKNESS));
            AmuletEffect slowHealing = new InSunlightEffect(new SlowHealingEffect(0.5F));
            assertWrappedHeal(slowHealing, player, 2);
            level.setBlockAndUpdate(spot.above(3), Blocks.STONE.defaultBlockState());
            Game.tick(2);
            assertFalse(player.hasEffect(MobEffects.WEAKNESS));
            assertWrappedHeal(slowHealing, player, 4);
            level.setBlockAndUpdate(spot.above(3), Blocks.AIR.defaultBlockState());
            level.setDayTime(14000);
            Game.tick(2);
            assertFalse(player.hasEffect(MobEffects.WEAKNESS));
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        } finally {
            level.setDayTime(time);
        }
    }

    /** A wrapped effect that acts through a hook, here halving a heal of 4, holds only while its place does. */
    private static void assertWrappedHeal(AmuletEffect wrapped, ServerPlayer player, float healed) {
        LivingHealEvent heal = new LivingHealEvent(player, 4);
        wrapped.onWearerHeal(heal, player, ItemStack.EMPTY);
        assertEquals(healed, heal.getAmount(), 0.001);
    }
}
