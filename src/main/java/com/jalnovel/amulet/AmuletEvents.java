/*
 * Routes NeoForge living-entity events to the passive effects of every amulet the entity wears, on
 * the server side only. Each handler pulls the affected entity from its event and passes a lambda
 * to forEachEffect. That helper walks the worn Curios stacks from Amulets.equipped and calls the
 * matching hook on each effect of the stack's current definition, in slot order and then effect
 * order. Explosion knockback is the exception: it scales the velocity directly through
 * BlastWardEffect rather than through an effect hook.
 */
package com.jalnovel.amulet;

import com.jalnovel.amulet.effect.BlastWardEffect;
import com.jalnovel.util.Damage;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionKnockbackEvent;

import top.theillusivec4.curios.api.SlotResult;

/**
 * Server-side entry point for the amulet effect system: finds all worn amulets and calls
 * the matching hook on each effect.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class AmuletEvents {
    private AmuletEvents() {
    }

    /**
     * Uses the stack-aware definition(stack), so subclasses that vary effects per stack are
     * honoured; the cast holds because equipped only returns stacks whose item is an AmuletItem.
     */
    private static void forEachEffect(LivingEntity entity, BiConsumer<AmuletEffect, ItemStack> action) {
        if (entity.level().isClientSide) {
            return;
        }
        for (SlotResult result : Amulets.equipped(entity)) {
            ItemStack stack = result.stack();
            for (AmuletEffect effect : ((AmuletItem) stack.getItem()).definition(stack).effects()) {
                action.accept(effect, stack);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity wearer = event.getEntity();
        forEachEffect(wearer, (effect, stack) -> effect.onWearerFall(event, wearer, stack));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        // Damage.landing gates the hurt hooks: when it returns false, no effect's onWearerHurt
        // runs for this event.
        if (!Damage.landing(event)) {
            return;
        }
        forEachEffect(wearer, (effect, stack) -> effect.onWearerHurt(event, wearer, stack));
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only projectiles that hit a living entity are dispatched; block hits and non-living
        // targets are ignored.
        if (event.getRayTraceResult() instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity wearer) {
            forEachEffect(wearer, (effect, stack) -> effect.onWearerHitByProjectile(event, wearer, stack));
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity wearer = event.getEntity();
        forEachEffect(wearer, (effect, stack) -> effect.onWearerDeath(event, wearer, stack));
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity wearer = event.getEntity();
        forEachEffect(wearer, (effect, stack) -> effect.onWearerHeal(event, wearer, stack));
    }

    @SubscribeEvent
    public static void onExplosionKnockback(ExplosionKnockbackEvent event) {
        if (event.getAffectedEntity() instanceof LivingEntity wearer && !wearer.level().isClientSide) {
            // The scale factor comes from BlastWardEffect.dampenKnockback with a base of 1.0; a
            // result of 1.0 leaves the velocity unchanged, while 0.5 would halve it.
            event.setKnockbackVelocity(event.getKnockbackVelocity()
                    .scale(BlastWardEffect.dampenKnockback(wearer, 1.0)));
        }
    }

    @SubscribeEvent
    public static void onEndermanAnger(EnderManAngerEvent event) {
        Player wearer = event.getPlayer();
        forEachEffect(wearer, (effect, stack) -> effect.onEndermanStare(event, wearer, stack));
    }
}
