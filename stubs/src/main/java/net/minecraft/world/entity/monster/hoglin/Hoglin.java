// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.hoglin.Hoglin: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster.hoglin;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Hoglin extends Animal implements Enemy {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
        brain = new Brain<Hoglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.ANGRY_AT, MemoryModuleType.HURT_BY_ENTITY));
    }
    @SuppressWarnings("unchecked") @Override public Brain<Hoglin> getBrain() { return (Brain<Hoglin>) super.getBrain(); }
    @Nullable @Override public LivingEntity getTarget() { return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null); }
    @Override protected void customServerAiStep() { followBrainMemories(); }
    private boolean immuneToZombification;
    public void setImmuneToZombification(boolean b) { immuneToZombification = b; }
    /**
     * Always false here, while vanilla accepts the hoglin food tag, so these hoglins can never be
     * fed or bred.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }
    /**
     * Null here; vanilla returns a new baby hoglin.
     */
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
}
