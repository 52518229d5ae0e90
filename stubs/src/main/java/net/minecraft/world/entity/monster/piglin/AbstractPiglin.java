// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.piglin.AbstractPiglin: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster.piglin;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPiglin extends Monster {
    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
        brain = new Brain<AbstractPiglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.ANGRY_AT, MemoryModuleType.UNIVERSAL_ANGER, MemoryModuleType.HURT_BY_ENTITY));
    }
    @Nullable @Override public LivingEntity getTarget() { return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null); }
    /**
     * Vanilla also counts ticks spent where piglins are unsafe and zombifies after 300; this stub
     * never converts.
     */
    @Override protected void customServerAiStep() { followBrainMemories(); }
    private boolean immuneToZombification;
    public void setImmuneToZombification(boolean b) { immuneToZombification = b; }
}
