// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.AgeableMob: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
    @Nullable public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);
    /**
     * On a client vanilla reads a synced baby flag rather than this unsynced age.
     */
    @Override public boolean isBaby() { return age < 0; }
    @Override public void aiStep() { super.aiStep(); if (!level().isClientSide && isAlive() && age != 0) age += age < 0 ? 1 : -1; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", age); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); age = tag.getInt("Age"); }
}
