/*
 * Blinks a player horizontally along their recent movement, or along their facing when they have
 * barely moved, and damages foes that the path crosses. onWearerTick keeps a short per-player
 * history of past positions in the static RECENT map, shared by every instance. activate reads
 * that history's oldest entry through direction, walks the hitbox forward with destination, hits
 * foes, teleports, and clears the player's history. A dash shorter than 1.5 blocks is refused and
 * reports failure.
 */
package com.jalnovel.amulet.ability.lightning;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Lightning Dash: blink in the direction you're moving, shocking everything along the way. */
public record LightningDashAbility(double distance, float damage, int cooldownTicks) implements ActiveAbility {

    private static final double STEP = 0.5;
    /**
     * Keyed by player UUID; index 0 holds the newest position and index HISTORY - 1 the oldest.
     */
    private static final Map<UUID, Vec3[]> RECENT = new HashMap<>();
    private static final int HISTORY = 4;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.lightning_dash", (int) distance);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Vec3 dir = direction(player);
        Vec3 start = player.position();
        Vec3 end = destination(player, dir);
        if (end.distanceTo(start) < 1.5) {
            player.displayClientMessage(Component.translatable("message.jalnovel.dash_blocked").withStyle(ChatFormatting.RED), true);
            return false;
        }
        Vec3 chest = new Vec3(0, player.getBbHeight() * 0.5, 0);
        Vec3 fromC = start.add(chest);
        Vec3 toC = end.add(chest);
        // Built between chest-height points, so the query box spans the whole path plus 1.5 blocks
        // on every side.
        AABB path = new AABB(fromC, toC).inflate(1.5);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, path, ent -> Summons.isFoe(player, ent))) {
            // Hit only if the segment actually crosses them, not just their corridor bounds.
            AABB b = e.getBoundingBox().inflate(0.6);
            if (b.contains(fromC) || b.clip(fromC, toC).isPresent()) {
                if (e.hurt(ModDamage.source(level, ModDamage.SHOCK, player, player), damage)) {
                    // Slowness at amplifier 2 (level III) for 30 ticks, applied only when hurt
                    // reports that the damage landed; the sparks below appear either way.
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2), player);
                }
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(), 16, 0.3, 0.4, 0.3, 0.3);
            }
        }
        // Dismount before blinking.
        player.stopRiding();
        player.teleportTo(end.x, end.y, end.z);
        player.fallDistance = 0;
        // Carry some momentum out of the dash; hurtMarked syncs the velocity to the client.
        player.setDeltaMovement(dir.scale(0.45));
        player.hurtMarked = true;
        // Drop the movement history so the dash itself isn't read as movement direction later.
        RECENT.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FxPacket(FxPacket.Kind.DASH, fromC, toC, 1F));
        PacketDistributor.sendToPlayer(player,
                new FxPacket(FxPacket.Kind.SHOCK_VIGNETTE, toC, 1F));
        // Advances t by 1.5 / max(1.5, length), so sparks fall about every 1.5 blocks; a 6-block
        // dash uses a step of 0.25, giving five points from t = 0 to 1, and the max caps the step
        // at 1.
        for (double t = 0; t <= 1.0; t += STEP * 3 / Math.max(STEP * 3, fromC.distanceTo(toC))) {
            Vec3 p = fromC.lerp(toC, t);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 2, 0.15, 0.3, 0.15, 0.05);
        }
        Sounds.play(level, fromC, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.7F, 1.6F);
        Sounds.play(level, toC, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.9F, 1.2F);
        Sounds.play(level, toC, SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.6F, 1.5F);
        return true;
    }

    private static Vec3 direction(ServerPlayer player) {
        Vec3[] h = RECENT.get(player.getUUID());
        // Needs a full history: until HISTORY ticks are recorded, or right after a dash cleared
        // it, facing is used instead.
        if (h != null && h[HISTORY - 1] != null) {
            Vec3 moved = player.position().subtract(h[HISTORY - 1]);
            Vec3 horiz = new Vec3(moved.x, 0, moved.z);
            // Requires more than 0.2 blocks of horizontal movement over the recorded span, since
            // 0.2 squared is 0.04.
            if (horiz.lengthSqr() > 0.04) return horiz.normalize();
        }
        // Pitch 0 keeps the fallback level, following only the yaw.
        return Vec3.directionFromRotation(0, player.getYRot());
    }

    private Vec3 destination(ServerPlayer player, Vec3 dir) {
        Vec3 from = player.position();
        AABB box = player.getBoundingBox();
        Vec3 pos = from;
        // Takes distance / STEP half-block steps, so a distance of 8 allows 16 steps and at most 8
        // blocks, stopping at the first step that fits neither level nor one block higher.
        for (int i = 0; i < distance / STEP; i++) {
            Vec3 next = pos.add(dir.scale(STEP));
            if (fits(player, box, next.subtract(from))) {
                pos = next;
            } else if (fits(player, box, pos.add(0, 1, 0).subtract(from)) // try stepping up one block
                    && fits(player, box, next.add(0, 1, 0).subtract(from))) {
                // Each step may rise one block, so the dash can climb a staircase.
                pos = next.add(0, 1, 0);
            } else {
                break;
            }
        }
        return pos;
    }

    private static boolean fits(ServerPlayer player, AABB box, Vec3 offset) {
        // Also clip to the world border so you can't blink past it.
        return player.level().noCollision(player, box.move(offset))
                && player.level().getWorldBorder().isWithinBounds(box.move(offset));
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack amulet) {
        if (!(wearer instanceof ServerPlayer)) return;
        Vec3[] h = RECENT.computeIfAbsent(wearer.getUUID(), k -> new Vec3[HISTORY]);
        // Shifts every entry one slot toward the old end, dropping the oldest, before the current
        // position is written at index 0.
        System.arraycopy(h, 0, h, 1, HISTORY - 1);
        h[0] = wearer.position();
    }
}
