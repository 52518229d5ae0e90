// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Wolf: plain, for running JalnoVel here.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Wolf extends TamableAnimal implements NeutralMob {
    private int remainingPersistentAngerTime;
    @Nullable private UUID persistentAngerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.MAX_HEALTH, 8.0).add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
    @Override public void setRemainingPersistentAngerTime(int t) { remainingPersistentAngerTime = t; }
    @Nullable @Override public UUID getPersistentAngerTarget() { return persistentAngerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID t) { persistentAngerTarget = t; }
    /**
     * Gives 400 to 799 ticks; Minecraft's wolf draws from 400 to 780.
     */
    @Override public void startPersistentAngerTimer() { setRemainingPersistentAngerTime(400 + random.nextInt(400)); }
    /**
     * No food here; Minecraft's wolf accepts meat.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public Wolf getBreedOffspring(ServerLevel level, AgeableMob partner) { return EntityType.WOLF.create(level); }
    @Override public void aiStep() { super.aiStep(); if (!level().isClientSide && level() instanceof ServerLevel sl) updatePersistentAnger(sl, true); }
    /**
     * Saves nothing extra; Minecraft's wolf also saves its collar colour, variant and anger.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }
}
