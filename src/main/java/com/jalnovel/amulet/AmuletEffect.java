package com.jalnovel.amulet;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * A persistent amulet effect. Hooks receive the wearer plus the wearing ItemStack, from which the
 * amulet item and its data are read.
 *
 * <p>Hooks are dispatched on the server side only.
 */
public interface AmuletEffect {
    /**
     * Shown as a bullet line in the amulet's tooltip.
     */
    Component description();

    /** True when the effect is a drawback. */
    default boolean isDrawback() {
        return false;
    }

    /** Server tick while worn. */
    default void onWearerTick(LivingEntity wearer, ItemStack amulet) {
    }

    /** The amulet is leaving the wearer's slot. */
    default void onUnequip(LivingEntity wearer, ItemStack amulet) {
    }

    default void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack amulet) {
    }

    /**
     * Only called for damage that passes Damage.landing.
     */
    default void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack amulet) {
    }

    /**
     * Only called when the projectile hits a living entity, never for block hits.
     */
    default void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack amulet) {
    }

    default void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack amulet) {
    }

    default void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack amulet) {
    }

    /**
     * The wearer is the player the enderman reacts to, so this hook is player-only.
     */
    default void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack amulet) {
    }
}
