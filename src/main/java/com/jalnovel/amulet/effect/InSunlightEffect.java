/*
 * Gates a wrapped amulet effect on the wearer's eye block getting daytime sky light with no rain.
 * Each tick either forwards to the inner effect and emits server-side smoke, or calls the inner
 * onUnequip to tear it down. Every event hook re-checks the same condition when its event fires,
 * so conditions at that moment decide, not the last tick's result. The tooltip and drawback flag
 * come from the inner effect.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Wraps another effect so it only applies while the wearer stands in direct sunlight
 * (day, open sky above the eyes, not raining) — the daytime sibling of {@code in_water}.
 * Under cover, indoors, or at night the inner effect is inert (and unequipped).
 */
public record InSunlightEffect(AmuletEffect inner) implements AmuletEffect {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.in_sunlight", inner.description());
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        // This teardown runs on every tick spent out of sunlight, not only on the transition, so
        // the inner onUnequip is called repeatedly while the wearer stays under cover.
        if (!inSunlight(wearer)) {
            inner.onUnequip(wearer, stack);
            return;
        }
        inner.onWearerTick(wearer, stack);
        // Fires every 12th tick (tick 24 emits, 25 does not), and the instanceof check limits
        // particles to the server copy of the entity.
        if (wearer.tickCount % 12 == 0 && wearer.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, wearer.getX(), wearer.getY() + wearer.getBbHeight() * 0.7,
                    wearer.getZ(), 2, 0.25, 0.35, 0.25, 0.01);
        }
    }

    private static boolean inSunlight(LivingEntity wearer) {
        Level level = wearer.level();
        // BlockPos.containing floors each coordinate, so an eye height of 65.62 tests the block at
        // y 65; a roof at head height therefore blocks the effect.
        BlockPos eyes = BlockPos.containing(wearer.getX(), wearer.getEyeY(), wearer.getZ());
        // All three must hold; at night the short-circuit skips the sky and rain lookups.
        return level.isDay() && level.canSeeSky(eyes) && !level.isRainingAt(eyes);
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        inner.onUnequip(wearer, stack);
    }

    @Override
    public void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack stack) {
        // Event hooks test sunlight themselves, so an event arriving in the tick the wearer steps
        // under cover is not passed on.
        if (inSunlight(wearer)) inner.onWearerFall(event, wearer, stack);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        if (inSunlight(wearer)) inner.onWearerHurt(event, wearer, stack);
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        if (inSunlight(wearer)) inner.onWearerHitByProjectile(event, wearer, stack);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        if (inSunlight(wearer)) inner.onWearerDeath(event, wearer, stack);
    }

    @Override
    public void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack stack) {
        if (inSunlight(wearer)) inner.onWearerHeal(event, wearer, stack);
    }

    @Override
    public void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack stack) {
        if (inSunlight(wearer)) inner.onEndermanStare(event, wearer, stack);
    }

    @Override
    public boolean isDrawback() {
        return inner.isDrawback();
    }
}
