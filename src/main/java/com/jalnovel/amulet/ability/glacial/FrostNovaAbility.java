/*
 * Casts an expanding nova of ice. Right away it plays sounds, throws a circle of snowflakes, and
 * chills each living Enemy within radius + 1 of the player. It then schedules three rings of ice
 * spikes at a third, two thirds and the full radius. Every ring is centred on the cast position,
 * not on where the player stands later.
 */
package com.jalnovel.amulet.ability.glacial;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record FrostNovaAbility(float radius, float damage, int cooldownTicks) implements ActiveAbility {

    private static final int RINGS = 3;
    private static final int RING_DELAY_TICKS = 4;
    private static final double SPIKE_SPACING = 1.35D;
    private static final int CHILL_TICKS = 80;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.frost_nova", (int) radius);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position();
        RandomSource random = level.random;

        Sounds.play(level, center, SoundEvents.GLASS_BREAK, 1.0f, 0.5f);
        Sounds.play(level, center, SoundEvents.POWDER_SNOW_BREAK, 1.0f, 0.5f);
        Sounds.play(level, center, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 0.5f);
        Sounds.play(level, center, SoundEvents.PLAYER_HURT_FREEZE, 1.0f, 0.6f);
        // With a count of 0, sendParticles treats the offsets as a direction and the last value as
        // a speed. So these 72 snowflakes fly outward, one every 5 degrees.
        for (int i = 0; i < 72; i++) {
            double angle = i * 6.2831855F / 72.0;
            level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.3D, center.z,
                    0, Math.cos(angle), 0.04D, Math.sin(angle), 0.55D);
        }
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 0.2D, center.z, 20, 0.8D, 0.1D, 0.8D, 0.05D);

        double reach = radius + 1.0D;
        // Only entities implementing Enemy are chilled, and the box is trimmed to a sphere. A
        // radius of 6 gives a reach of 7, compared as a squared distance against 49.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach),
                e -> e instanceof Enemy && e.isAlive() && e.distanceToSqr(player) < reach * reach)) {
            Frost.chill(target, CHILL_TICKS);
        }

        Set<UUID> hits = new HashSet<>(); // shared by all rings
        for (int ring = 0; ring < RINGS; ring++) {
            final int ringIndex = ring;
            // A radius of 6 gives rings of 2, 4 and 6 blocks, scheduled 0, 4 and 8 ticks after the
            // cast.
            final float ringRadius = radius * (ring + 1) / RINGS;
            ServerScheduler.schedule(ring * RING_DELAY_TICKS,
                    () -> raiseRing(level, player, center, ringIndex, ringRadius, hits, random));
        }

        player.displayClientMessage(Component.translatable("message.jalnovel.frost_nova")
                .withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    private void raiseRing(ServerLevel level, ServerPlayer owner, Vec3 center, int ring,
                           float ringRadius, Set<UUID> hits, RandomSource random) {
        // Spikes sit about 1.35 blocks apart along the circumference, so ring radii of 2, 4 and 6
        // give 9, 19 and 28 spikes. The floor of 6 keeps very small rings from being sparse.
        int count = Math.max(6, (int) Math.round(6.2831855F * ringRadius / SPIKE_SPACING));
        double offset = random.nextDouble() * 6.2831854820251465; // random start angle per ring
        for (int i = 0; i < count; i++) {
            double angle = offset + (6.2831855F * i / count);
            double x = center.x + Math.cos(angle) * ringRadius;
            double z = center.z + Math.sin(angle) * ringRadius;
            // Ground is searched from the cast height, two blocks up and three down. A point with
            // no floor in that band is left as a gap in the ring.
            Double y = Frost.groundY(level, x, center.y, z, 2, 3);
            if (y == null) {
                continue;
            }
            // Converting to degrees and subtracting 90 gives the Minecraft yaw of the outward
            // direction (cos a, sin a). That yaw is then jittered by up to 8 degrees either way.
            float leanYaw = (float) (angle * 57.2957763671875) - 90.0f;
            Frost.erupt(level, new Vec3(x, y, z),
                    1.5f + ring * 0.55f + random.nextFloat() * 0.5f,
                    leanYaw + ((random.nextFloat() - 0.5f) * 16.0f),
                    18.0f + random.nextFloat() * 12.0f,
                    50 + ring * 6 + random.nextInt(12), owner, damage, hits);
        }
        Sounds.play(level, center, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.0f, 0.6f + ring * 0.15f);
        Sounds.play(level, center, SoundEvents.GLASS_BREAK, 0.8f, 0.6f + ring * 0.1f);
    }

}
