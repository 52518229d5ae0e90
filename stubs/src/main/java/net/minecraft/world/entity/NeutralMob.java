// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.NeutralMob: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

/**
 * Has none of Minecraft's default methods for saving and reading anger NBT, for isAngryAt, or for
 * universal anger.
 */
public interface NeutralMob {
    int getRemainingPersistentAngerTime();
    void setRemainingPersistentAngerTime(int time);
    @Nullable UUID getPersistentAngerTarget();
    void setPersistentAngerTarget(@Nullable UUID target);
    void startPersistentAngerTimer();
    @Nullable LivingEntity getTarget();
    void setTarget(@Nullable LivingEntity target);
    void setLastHurtByMob(@Nullable LivingEntity e);

    default boolean isAngry() { return getRemainingPersistentAngerTime() > 0; }
    default void updatePersistentAnger(ServerLevel level, boolean byPlayer) {
        LivingEntity target = getTarget();
        UUID id = getPersistentAngerTarget();
        if ((target == null || target.isDeadOrDying()) && id != null && level.getEntity(id) instanceof Mob) { stopBeingAngry(); return; }
        if (target != null && !java.util.Objects.equals(id, target.getUUID())) { setPersistentAngerTarget(target.getUUID()); startPersistentAngerTimer(); }
        if (getRemainingPersistentAngerTime() > 0 && (target == null || target.getType() != EntityType.PLAYER || !byPlayer)) {
            setRemainingPersistentAngerTime(getRemainingPersistentAngerTime() - 1);
            if (getRemainingPersistentAngerTime() == 0) stopBeingAngry();
        }
    }
    default void stopBeingAngry() { setLastHurtByMob(null); setPersistentAngerTarget(null); setTarget(null); setRemainingPersistentAngerTime(0); }
}
