package com.jalnovel.amulet.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** P1, P15, P16: passives that keep, strip and scale what the wearer's body goes through. */
class MobEffectPassivesTest {
    /** P1: the lightning amulet keeps Speed I on its wearer and takes it off even after a Speed I potion merged
     *  into it, while a stronger potion stays. */
    @Test
    void permanentEffectStaysWhileWornAndLeavesAlone() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.tick(5);
        MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
        assertEquals(0, speed.getAmplifier());
        assertTrue(speed.isInfiniteDuration());
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0));
        Game.wear(ItemStack.EMPTY);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));

        // A Speed II potion outranks the amulet's Speed I. It must survive both putting the amulet
        // on and taking it off.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1));
        Game.wear(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        Game.tick(5);
        assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        Game.wear(ItemStack.EMPTY);
        assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    /** P15, P16: the seal amulet strips slowness and levitation the tick they land, and halves every heal. */
    @Test
    void sealAmuletStripsBindingEffectsAndSlowsHealing() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 2));
        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 600, 0));
        // Poison is added alongside to show that only slowness and levitation are stripped.
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 600, 0));
        Game.tick(1);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(player.hasEffect(MobEffects.LEVITATION));
        assertTrue(player.hasEffect(MobEffects.POISON));
        player.removeEffect(MobEffects.POISON);

        // From 10 health, a heal of 4 halved gives 12.
        player.setHealth(10);
        player.heal(4);
        assertEquals(12, player.getHealth(), 0.001);
    }
}
