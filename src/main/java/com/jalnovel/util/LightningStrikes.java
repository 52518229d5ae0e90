package com.jalnovel.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Lightning called down by the mod, as Channeling does. */
public final class LightningStrikes {
    private LightningStrikes() {}

    /** Strikes {@code target} with a lightning bolt; the kill and the stats go to {@code cause}. */
    public static void strike(ServerLevel level, LivingEntity target, @Nullable ServerPlayer cause) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        bolt.moveTo(target.getX(), target.getY(), target.getZ());
        bolt.setCause(cause);
        level.addFreshEntity(bolt);
    }
}
