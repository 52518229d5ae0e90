package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.amulet.ability.aegis.Deflection;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * With the given chance, a projectile hitting the wearer is turned back toward its shooter, as an Aegis ward
 * does. The wearer's own shots and shots deflected a moment ago are let through, so two wearers can't rally
 * one arrow forever.
 */
public record ProjectileDeflectEffect(float chance) implements AmuletEffect {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.projectile_deflect", Math.round(chance * 100));
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        Projectile projectile = event.getProjectile();
        if (event.isCanceled() || projectile.getOwner() == wearer || Deflection.recentlyDeflected(projectile)) return;
        if (wearer.getRandom().nextFloat() >= chance) return;
        event.setCanceled(true);
        Vec3 at = projectile.position();
        Deflection.returnToSender(projectile, wearer, projectile.getDeltaMovement().reverse());
        Deflection.sparks((ServerLevel) wearer.level(), at);
    }
}
