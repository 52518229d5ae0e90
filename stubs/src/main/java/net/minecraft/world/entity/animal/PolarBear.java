// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.PolarBear: plain, for running JalnoVel here.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class PolarBear extends Animal implements NeutralMob {
    private int angerTime;
    @Nullable private UUID angerTarget;

    public PolarBear(EntityType<? extends PolarBear> type, Level level) { super(type, level); }
    @Override public int getRemainingPersistentAngerTime() { return angerTime; }
    @Override public void setRemainingPersistentAngerTime(int t) { angerTime = t; }
    @Nullable @Override public UUID getPersistentAngerTarget() { return angerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID t) { angerTarget = t; }
    /**
     * This gives 400 to 799 ticks; Minecraft samples 400 to 780 ticks.
     */
    @Override public void startPersistentAngerTimer() { angerTime = 400 + random.nextInt(400); }
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return EntityType.POLAR_BEAR.create(level); }
}
