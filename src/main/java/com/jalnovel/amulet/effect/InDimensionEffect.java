/*
 * Gates a wrapped effect on the wearer's current dimension, forwarding each event hook only when
 * the wearer's level key equals the configured one. Outside the dimension, every tick calls the
 * inner onUnequip instead of onWearerTick, so the inner teardown must tolerate running repeatedly.
 * The tooltip nests the inner description under a translation key built from the dimension id, and
 * drawback status comes from the inner effect.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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
 * Wraps another effect so it only applies while the wearer is in a given dimension.
 * Outside that dimension the inner effect is inert (and unequipped).
 */
public record InDimensionEffect(ResourceKey<Level> dimension, AmuletEffect inner) implements AmuletEffect {
    @Override
    public Component description() {
        ResourceLocation id = dimension.location();
        // For example, the key minecraft:the_nether yields
        // tooltip.jalnovel.dimension.minecraft.the_nether.
        return Component.translatable("tooltip.jalnovel.effect.in_dimension",
                Component.translatable("tooltip.jalnovel.dimension." + id.getNamespace() + "." + id.getPath()),
                inner.description());
    }

    private boolean isIn(LivingEntity wearer) {
        // The identity comparison relies on ResourceKey instances being interned, so equal
        // dimension ids share one object.
        return wearer.level().dimension() == dimension;
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerTick(wearer, stack);
        else inner.onUnequip(wearer, stack); // the inner effect tears down when you leave
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        inner.onUnequip(wearer, stack); // always: unequipping inside the dimension still needs cleanup
    }

    @Override
    public void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerFall(event, wearer, stack);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        // Like every event hook here, the check uses the wearer's level at event time. An inner
        // effect therefore ignores events after the wearer leaves, even before the next tick's
        // teardown.
        if (isIn(wearer)) inner.onWearerHurt(event, wearer, stack);
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        if (isIn(wearer)) inner.onWearerHitByProjectile(event, wearer, stack);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        // A death-cancelling inner effect only gets its chance when the wearer dies inside this
        // dimension.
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
}
