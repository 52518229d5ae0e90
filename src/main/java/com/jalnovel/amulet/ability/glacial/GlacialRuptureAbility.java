/*
 * Sends a line of ice spikes along the player's horizontal facing, starting 1.8 blocks ahead.
 * activate checks that the start point has ground, then runs a Wave directly. The Wave raises two
 * spikes and reschedules itself one tick later until the line is done. It keeps the current step
 * and the last ground height between ticks so the line follows slopes, and it ends early at the
 * first point with no reachable ground.
 */
package com.jalnovel.amulet.ability.glacial;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record GlacialRuptureAbility(float length, float damage, int cooldownTicks) implements ActiveAbility {

    private static final double SPACING = 1.1D;
    private static final int SPIKES_PER_TICK = 2;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.glacial_rupture", (int) length);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        float yaw = player.getYRot();
        // Pitch is passed as 0, so the line stays level whether the player looks up or down.
        Vec3 facing = Vec3.directionFromRotation(0.0f, yaw);
        Vec3 start = player.position().add(facing.scale(1.8D));

        Double startY = Frost.groundY(level, start.x, player.getY(), start.z, 2, 3);
        if (startY == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.glacial_no_ground")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        Vec3 at = player.position();
        Sounds.play(level, at, SoundEvents.POWDER_SNOW_BREAK, 1.0f, 0.6f);
        Sounds.play(level, at, SoundEvents.PLAYER_HURT_FREEZE, 0.8f, 0.7f);
        Sounds.play(level, at, SoundEvents.EVOKER_CAST_SPELL, 0.7f, 1.5f);

        // A length of 12 gives (int)(12 / 1.1) = 10 spikes. The first two appear in this same tick
        // because run is called directly. A length below 1.1 gives zero spikes, but the cast still
        // returns true.
        new Wave(level, player, yaw, facing, start, startY, (int) (length / SPACING), damage).run();
        return true;
    }

    /** Raises {@link #SPIKES_PER_TICK} spikes per tick along the line, each taller than the last. */
    private static final class Wave implements Runnable {
        private final ServerLevel level;
        private final ServerPlayer owner;
        private final float yaw;
        private final Vec3 forward;
        private final Vec3 side;
        private final Vec3 start;
        private final int count;
        private final float damage;
        private final Set<UUID> hits = new HashSet<>();
        private final RandomSource random;
        /**
         * groundY and step are the only state that changes between ticks. Each search starts from
         * the last spike's height, so the wave can climb up to two blocks and drop up to three per
         * step.
         */
        private double groundY;
        private int step;

        Wave(ServerLevel level, ServerPlayer owner, float yaw, Vec3 forward, Vec3 start,
             double startY, int count, float damage) {
            this.level = level;
            this.owner = owner;
            this.yaw = yaw;
            this.forward = forward;
            // This is forward turned 90 degrees in the horizontal plane, so forward (0, 0, 1)
            // gives side (-1, 0, 0).
            this.side = new Vec3(-forward.z, 0.0D, forward.x);
            this.start = start;
            this.groundY = startY;
            this.count = count;
            this.damage = damage;
            this.random = level.random;
        }

        @Override
        public void run() {
            // Each call handles at most two steps. Because step persists, the next call picks up
            // where this one stopped.
            for (int n = 0; n < SPIKES_PER_TICK && step < count; n++, step++) {
                float progress = (float) step / count;
                Vec3 at = start.add(forward.scale(step * SPACING))
                        .add(side.scale((random.nextDouble() - 0.5D) * 0.7D));
                // This return skips the reschedule at the end, so the whole wave stops here, not
                // just this spike.
                Double y = Frost.groundY(level, at.x, groundY, at.z, 2, 3);
                if (y == null) {
                    return; // wall or drop the wave can't climb
                }
                groundY = y;

                // Height grows with progress. The first spike is 1.4–1.9 tall, and the last of ten
                // reaches about 3.0–3.5.
                float height = 1.4f + progress * 1.8f + random.nextFloat() * 0.5f;
                Frost.erupt(level, new Vec3(at.x, y, at.z), height,
                        yaw + ((random.nextFloat() - 0.5f) * 40.0f),
                        10.0f + random.nextFloat() * 12.0f,
                        40 + random.nextInt(14), owner, damage, hits);

                // Odd steps add a pair of smaller spikes 0.9–1.3 blocks to each side. Each leans
                // along its own offset, since yaw + 90 matches +side. A flank with no ground is
                // skipped and does not stop the wave.
                if (step % 2 == 1) {
                    for (int s = -1; s <= 1; s += 2) {
                        Vec3 flank = at.add(side.scale(s * (0.9D + random.nextDouble() * 0.4D)));
                        Double flankY = Frost.groundY(level, flank.x, groundY, flank.z, 2, 3);
                        if (flankY != null) {
                            Frost.erupt(level, new Vec3(flank.x, flankY, flank.z),
                                    height * (0.4f + random.nextFloat() * 0.2f),
                                    yaw + s * 90.0f + ((random.nextFloat() - 0.5f) * 30.0f),
                                    30.0f + random.nextFloat() * 12.0f,
                                    34 + random.nextInt(10), owner, damage, hits);
                        }
                    }
                }

                Sounds.play(level, at, SoundEvents.AMETHYST_CLUSTER_BREAK, 0.9f,
                        0.5f + progress * 0.3f + random.nextFloat() * 0.1f);
                if (step % 2 == 0) {
                    Sounds.play(level, at, SoundEvents.GLASS_BREAK, 0.5f, 0.5f + random.nextFloat() * 0.1f);
                }
            }
            // With a count of 10, successive calls place steps 0–1, 2–3 and so on up to 8–9. The
            // last call schedules nothing.
            if (step < count) {
                ServerScheduler.schedule(1, this);
            }
        }
    }

}
