/*
 * Summons `count` hellhounds evenly spaced on a circle 2.6 blocks around the player, with the
 * first one placed in the direction the player faces. `activate` plays the opening sounds, works
 * out each ground-snapped spot up front, and schedules one `rise` per spot, five ticks apart. Each
 * `rise` checks that the owner is still present in the same level, then summons the hound with a
 * slightly varied lifetime and plays its effects at that spot.
 */
package com.jalnovel.amulet.ability.infernal;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.HellhoundEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Summons a ring of hellhounds around the player, one after another.
 */
public record HellhoundsAbility(int count, int lifetimeTicks, int cooldownTicks) implements ActiveAbility {

    /** Distance from the player at which the hounds rise. */
    private static final double SPAWN_DISTANCE = 2.6;
    /** Ticks between successive hounds rising. */
    private static final int STAGGER_TICKS = 5;

    @Override
    public Component description() {
        // Integer division turns ticks into whole seconds for the tooltip, so 250 ticks shows as
        // 12.
        return Component.translatable("tooltip.jalnovel.ability.hellhounds", count, lifetimeTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        Sounds.play(level, origin, SoundEvents.WOLF_HOWL, 1.6f, 0.55f);
        // The lambda captures `origin`, so the second howl plays where the player stood on
        // activation even if they have since moved.
        ServerScheduler.schedule(8, () -> Sounds.play(level, origin, SoundEvents.WOLF_HOWL, 1.2f, 0.7f));
        Sounds.play(level, origin, SoundEvents.BLAZE_SHOOT, 1.0f, 0.5f);

        // A ring around the player, laid out from the direction they face.
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        for (int i = 0; i < count; i++) {
            // This simplifies to yaw plus i times 2π/count, so with count 4 the offsets are 0°,
            // 90°, 180° and 270°. The sine and cosine terms put offset 0 directly ahead of the
            // player.
            double angle = yaw + (i + 0.5) * Mth.TWO_PI / count - Math.PI / count;
            double x = origin.x - Math.sin(angle) * SPAWN_DISTANCE;
            double z = origin.z + Math.cos(angle) * SPAWN_DISTANCE;
            Double floor = Frost.groundY(level, x, origin.y, z, 2, 4);
            // When no ground is found, the hound rises at the player's own position.
            Vec3 spot = floor == null ? origin : new Vec3(x, floor, z);
            // The delays run 0, 5, 10 and so on, so four hounds have all risen by tick 15.
            ServerScheduler.schedule(i * STAGGER_TICKS, () -> rise(level, player, spot));
        }

        player.displayClientMessage(Component.translatable("message.jalnovel.hellhounds")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    private void rise(ServerLevel level, ServerPlayer owner, Vec3 spot) {
        // The owner may have died, left or changed dimension during the stagger delay, so the
        // summon is skipped in those cases.
        if (owner.isRemoved() || owner.level() != level) return;
        // Jitter each summon a little so several expiring together don't vanish in lockstep.
        HellhoundEntity.summon(level, owner, spot, lifetimeTicks + level.random.nextInt(10));
        // Flames, lava and smoke where the hound rises.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new FxPacket(FxPacket.Kind.HOUND_SUMMON, spot, 1.0f));
        level.sendParticles(ParticleTypes.FLAME, spot.x, spot.y + 0.1, spot.z,
                30, 0.6, 0.05, 0.6, 0.05);
        level.sendParticles(ParticleTypes.LAVA, spot.x, spot.y + 0.2, spot.z,
                5, 0.4, 0.1, 0.4, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, spot.x, spot.y + 0.5, spot.z,
                8, 0.4, 0.4, 0.4, 0.02);
        Sounds.play(level, spot, SoundEvents.FIRECHARGE_USE, 1.0f, 0.7f);
        Sounds.play(level, spot, SoundEvents.LAVA_POP, 1.0f, 0.8f);
        Sounds.play(level, spot, SoundEvents.WOLF_GROWL, 1.0f, 0.6f);
    }
}
