// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Bee: plain, for running JalnoVel here.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Bee extends Animal implements NeutralMob {
    private int remainingPersistentAngerTime;
    @Nullable private UUID persistentAngerTarget;
    private boolean hasStung;

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); moveControl = new FlyingMoveControl(this, 20, true); }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FLYING_SPEED, 0.6).add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 2.0).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
    @Override public void setRemainingPersistentAngerTime(int t) { remainingPersistentAngerTime = t; }
    @Nullable @Override public UUID getPersistentAngerTarget() { return persistentAngerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID t) { persistentAngerTarget = t; }
    /**
     * Gives 400 to 799 ticks; Minecraft's bee draws from 400 to 780.
     */
    @Override public void startPersistentAngerTimer() { setRemainingPersistentAngerTime(400 + random.nextInt(400)); }
    /**
     * No food here; Minecraft's bee breeds with flowers.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public Bee getBreedOffspring(ServerLevel level, AgeableMob partner) { return EntityType.BEE.create(level); }
    @Override public boolean causeFallDamage(float d, float m, net.minecraft.world.damagesource.DamageSource s) { return false; }
    @Override public void aiStep() { super.aiStep(); if (!level().isClientSide && level() instanceof ServerLevel sl) updatePersistentAnger(sl, false); }
    @Override public void travel(Vec3 input) {
        if (isNoGravity()) { move(MoverType.SELF, getDeltaMovement()); setDeltaMovement(getDeltaMovement().scale(0.91)); }
        else super.travel(input);
    }
    /**
     * hasStung is never set here; Minecraft's bee sets it on stinging and also saves anger, hive
     * and flower data.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("HasStung", hasStung); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); hasStung = tag.getBoolean("HasStung"); }
}
