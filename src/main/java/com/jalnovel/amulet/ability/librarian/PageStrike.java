package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.entity.PageEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One blow struck by a page, gathered in a single place for the enchantment
 * effects: where, by which page and thrower, on what target, with which
 * damage source, for how much, and in which direction.
 */
public record PageStrike(ServerLevel level, PageEntity page, @Nullable LivingEntity thrower,
                         LivingEntity target, DamageSource source, float damage, Vec3 direction) {
}
