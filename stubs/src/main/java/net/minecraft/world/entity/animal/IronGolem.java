// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.IronGolem: plain, for running JalnoVel here.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class IronGolem extends AbstractGolem implements NeutralMob {
    private int angerTime;
    @Nullable private UUID angerTarget;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }
    @Override public int getRemainingPersistentAngerTime() { return angerTime; }
    @Override public void setRemainingPersistentAngerTime(int t) { angerTime = t; }
    @Nullable @Override public UUID getPersistentAngerTarget() { return angerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID t) { angerTarget = t; }
    /**
     * This gives 400 to 799 ticks; Minecraft samples 400 to 780.
     */
    @Override public void startPersistentAngerTimer() { angerTime = 400 + random.nextInt(400); }
}
