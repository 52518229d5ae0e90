/*
 * Gates a wrapped effect on the biome at the wearer's block position: that biome must match the
 * biomes tag and, when an except tag is given, must not match it. Each event hook re-checks the
 * biome and forwards only when the check passes. The tick hook calls the inner onUnequip on every
 * tick spent outside, so inner effects must treat repeated unequip calls as harmless. Drawback
 * status comes from the inner effect.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps another effect so it only applies while the wearer stands in one of the given
 * biomes (any of them, unless excepted). Outside the biome the inner effect is inert
 * (and unequipped).
 */
public record InBiomeEffect(TagKey<Biome> biomes, @Nullable TagKey<Biome> except, AmuletEffect inner)
        implements AmuletEffect {
    @Override
    public Component description() {
        // The tooltip names only the biomes tag, through a translation key built from its
        // namespace and path; the except tag is not shown.
        ResourceLocation id = biomes.location();
        return Component.translatable("tooltip.jalnovel.effect.in_biome",
                Component.translatable("tooltip.jalnovel.biomes." + id.getNamespace() + "." + id.getPath()),
                inner.description());
    }

    private boolean isIn(LivingEntity wearer) {
        Holder<Biome> biome = wearer.level().getBiome(wearer.blockPosition());
        // For example, with biomes covering all forests and except covering birch forests, a birch
        // forest fails and an oak forest passes.
        return biome.is(biomes) && (except == null || !biome.is(except));
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) {
            inner.onWearerTick(wearer, stack);
        } else {
            // This runs on every tick outside the biome, not once on leaving. MaxHealthEffect's
            // onUnequip, for one, returns early when its modifier is already gone.
            inner.onUnequip(wearer, stack);
        }
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        // Forwarded regardless of biome, so whatever the inner effect applied is removed even when
        // the amulet is unequipped inside the biome.
        inner.onUnequip(wearer, stack);
    }

    @Override
    public void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerFall(event, wearer, stack);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerHurt(event, wearer, stack);
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerHitByProjectile(event, wearer, stack);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerDeath(event, wearer, stack);
    }

    @Override
    public void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerHeal(event, wearer, stack);
    }

    @Override
    public void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onEndermanStare(event, wearer, stack);
    }

    @Override
    public boolean isDrawback() {
        return inner.isDrawback();
    }

    @Nullable
    public TagKey<Biome> except() {
        return except;
    }
}
