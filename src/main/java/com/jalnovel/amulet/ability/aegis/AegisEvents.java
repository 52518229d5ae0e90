package com.jalnovel.amulet.ability.aegis;

import com.jalnovel.entity.BarrierEntity;
import com.jalnovel.util.Sounds;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Server-side protection of the Aegis barriers: personal wards deflect projectiles, block attacks and
 * explosions aimed at their player, and domes shield the entities and blocks inside them from outside explosions.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class AegisEvents {
    private AegisEvents() {}

    /**
     * Ranged guard — a projectile hitting a warded player is cancelled and sent back toward its shooter
     * ({@link Deflection#returnToSender}).
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Past this check the level is a ServerLevel, which the cast below relies on.
        if (projectile.level().isClientSide) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.getEntity() instanceof Player target)) return;
        // Without this check a player's own shot would be turned around on him. After a deflection
        // the owner is this player, so a returning shot is not deflected a second time.
        if (projectile.getOwner() == target) return; // a player's own projectiles are not deflected
        BarrierEntity ward = BarrierEntity.wardOf(target);
        if (ward == null) return;
        // Cancelling the impact event stops the hit from landing at all.
        event.setCanceled(true);
        Vec3 at = projectile.position();
        // Passing the target as new owner credits the returned shot to the warded player,
        // including for the feud bookkeeping in Summons.
        Deflection.returnToSender(projectile, target, projectile.getDeltaMovement().reverse());
        ward.impact(at);
        Deflection.sparks((ServerLevel) target.level(), at);
    }

    /**
     * Melee / collision guard — damage from another entity or an explosion is cancelled for a warded player, and a
     * living direct attacker takes the same amount back as thorns damage and is knocked back.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        // HIGHEST priority means the cancel comes before Summons' LOWEST recorder, so a blocked
        // hit starts no feud.
        if (!(event.getEntity() instanceof Player target) || target.level().isClientSide) return;
        BarrierEntity ward = BarrierEntity.wardOf(target);
        if (ward == null) return;

        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();

        // An explosion with no causer, or caused by the player himself, is still blocked.
        boolean ruptured = (attacker == null || attacker == target) && source.is(DamageTypeTags.IS_EXPLOSION);
        if ((attacker == null || attacker == target) && !ruptured) return; // falling, burning, cactus — nothing to deflect

        event.setCanceled(true);

        // The impact is shown from the source position, else from the attacker, else from the
        // player's own position.
        Vec3 from = source.getSourcePosition() != null ? source.getSourcePosition()
                : (attacker != null ? attacker.position() : target.position());
        ward.impact(from);

        // Only a living attacker striking directly is answered; projectiles and thorns are just blocked.
        if (attacker instanceof LivingEntity living && living.isAlive()
                && source.getDirectEntity() == attacker && !source.is(DamageTypes.THORNS)) {
            // The full incoming amount is returned, before any armour or other reductions.
            living.hurt(target.damageSources().thorns(target), event.getAmount());
            // The vector from the attacker toward the player makes knockback push the attacker
            // away from the player.
            living.knockback(0.8, target.getX() - living.getX(), target.getZ() - living.getZ());
            Sounds.play(target.level(), living.position(), SoundEvents.SHIELD_BLOCK, 1.0f, 0.8f);
            Deflection.sparks((ServerLevel) target.level(), living.position().add(0, living.getBbHeight() * 0.5, 0));
        }
    }

    /**
     * Explosion guard — warded players are removed from a detonation's affected entities, and shielding domes
     * that do not contain the blast centre keep their inside entities and blocks out of it.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide) return;
        Vec3 center = event.getExplosion().center();

        // --- Personal wards: a warded player is spared and his ward registers the impact. ---
        event.getAffectedEntities().removeIf(entity -> {
            if (!(entity instanceof Player player)) return false;
            BarrierEntity ward = BarrierEntity.wardOf(player);
            if (ward == null) return false;
            ward.impact(center);
            return true;
        });

        // --- Domes: only domes the blast started outside of protect their contents. ---
        List<BarrierEntity> domes = level.getEntitiesOfClass(BarrierEntity.class,
                new AABB(center, center).inflate(28.0),
                b -> b.mode() == BarrierEntity.Mode.DOME && b.isShielding()
                        && !b.contains(center));
        for (BarrierEntity dome : domes) {
            int before = event.getAffectedEntities().size() + event.getAffectedBlocks().size();
            event.getAffectedEntities().removeIf(entity -> dome.contains(entity.position()));
            event.getAffectedBlocks().removeIf(pos -> dome.contains(Vec3.atCenterOf(pos)));
            // The dome registers an impact only when it actually spared something.
            if (event.getAffectedEntities().size() + event.getAffectedBlocks().size() < before) dome.impact(center);
        }
    }
}
