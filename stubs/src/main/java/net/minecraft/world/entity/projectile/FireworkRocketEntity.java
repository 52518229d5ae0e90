// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.FireworkRocketEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A rocket that climbs for its lifetime, then goes off (no explosion damage: its stars are visual). */
public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime = 30;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        updateRotation();
        if (!level().isClientSide && ++life > lifetime) discard();
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Life", life); tag.putInt("LifeTime", lifetime); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); life = tag.getInt("Life"); lifetime = tag.getInt("LifeTime"); }
    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder b) {}
}
