/*
 * Keeps the wearer's frozen-tick counter at zero on every tick. When a living attacker hits the
 * wearer in melee, it chills that attacker through Frost and plays snowflake particles and a
 * freeze sound at the attacker.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.util.Sounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Cold is part of you: the wearer never freezes, and any living attacker that strikes
 * the wearer directly is chilled.
 */
public record FrostboundEffect(int chillTicks) implements AmuletEffect {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.frostbound");
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        if (wearer.getTicksFrozen() > 0) wearer.setTicksFrozen(0);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        DamageSource source = event.getSource();
        // Requiring the direct entity to be the causing entity excludes projectiles and other
        // indirect hits. Self-inflicted hits and hits from an attacker that is no longer alive are
        // ignored too.
        if (!(source.getDirectEntity() instanceof LivingEntity attacker) || attacker != source.getEntity()
                || attacker == wearer || !attacker.isAlive()) return;
        Frost.chill(attacker, chillTicks);
        // The cast assumes the hurt hook runs on the server.
        ServerLevel level = (ServerLevel) wearer.level();
        level.sendParticles(ParticleTypes.SNOWFLAKE, attacker.getX(),
                attacker.getY() + attacker.getBbHeight() * 0.5, attacker.getZ(), 16, 0.3, 0.4, 0.3, 0.05);
        Sounds.play(level, attacker.position(), SoundEvents.PLAYER_HURT_FREEZE, 0.8F, 1.2F);
    }
}
