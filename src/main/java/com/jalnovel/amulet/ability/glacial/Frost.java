package com.jalnovel.amulet.ability.glacial;

import com.jalnovel.entity.IceSpikeEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers shared by the ice and earth abilities.
 */
public final class Frost {

    private Frost() {
    }

    /** Freezes and slows the target; the frozen ticks never drop below what it already has. */
    public static void chill(LivingEntity target, int ticks) {
        // Frozen ticks are pushed past the freeze threshold by twice the duration; with a
        // threshold of 140 and 80 ticks, that gives 300. Math.max keeps any longer freeze already
        // in place.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(),
                target.getTicksRequiredToFreeze() + ticks * 2));
        // Amplifier 2 is Slowness level III.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 2));
    }

    /** Whether the target is a living, attackable entity that is neither the owner nor allied to it. */
    public static boolean canHarm(LivingEntity target, @Nullable Entity owner) {
        // The alliance is checked both ways because either side may consider the other allied.
        // With a null owner, any living attackable target counts.
        return target.isAlive() && !target.isSpectator() && !(target instanceof ArmorStand)
                && target.isAttackable() && (owner == null || (target != owner && !target.isAlliedTo(owner) && !owner.isAlliedTo(target)));
    }

    /** The real walkable surface at a position, searching down and a little up for slopes. */
    @Nullable
    public static Double groundY(Level level, double x, double fromY, double z, int up, int down) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bx = Mth.floor(x);
        // Adding 0.5 rounds the height to the nearest block, so feet at 64.9 start the search from
        // block 65.
        int by = Mth.floor(fromY + 0.5D);
        int bz = Mth.floor(z);
        // Scans from up blocks above to down blocks below, both inclusive. It returns the first
        // empty cell that sits on a collidable block, and null if no such pair exists in range.
        for (int y = by + up; y >= by - down; y--) {
            pos.set(bx, y, bz);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                continue; // inside a block; we want the air above it
            }
            pos.move(Direction.DOWN);
            VoxelShape floor = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!floor.isEmpty()) {
                // The top of the collision shape, not the block top; a bottom slab at y 64 gives
                // 64.5.
                return pos.getY() + floor.max(Direction.Axis.Y);
            }
        }
        return null;
    }

    /**
     * Spawns one ice spike.
     */
    public static void erupt(ServerLevel level, Vec3 base, float height, float tiltYaw, float tilt,
                             int lifetime, @Nullable ServerPlayer owner,
                             float damage, Set<UUID> hits) {
        level.addFreshEntity(new IceSpikeEntity(level, base, height, tiltYaw, tilt, lifetime, owner, damage, hits));
    }

}
