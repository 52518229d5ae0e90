// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.warden.Warden: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster.warden;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        brain = new Brain<Warden>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.ROAR_TARGET, MemoryModuleType.DIG_COOLDOWN, MemoryModuleType.HURT_BY_ENTITY));
        xpReward = 5;
    }
    @SuppressWarnings("unchecked") @Override public Brain<Warden> getBrain() { return (Brain<Warden>) super.getBrain(); }
    @Nullable @Override public LivingEntity getTarget() { return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null); }
    @Override protected void customServerAiStep() { followBrainMemories(); }

    /** Anger per entity (vanilla's AngerManagement, plainly): 80+ makes it the attack target. */
    private final java.util.Map<java.util.UUID, Integer> anger = new java.util.HashMap<>();
    public void clearAnger(net.minecraft.world.entity.Entity e) { anger.remove(e.getUUID()); }
    /**
     * playSound is ignored and anger never decays here; vanilla plays a listening sound, skips
     * untargetable entities and reaches its attack target by roaring, not directly.
     */
    public void increaseAngerAt(@Nullable net.minecraft.world.entity.Entity e, int amount, boolean playSound) {
        if (e == null || isNoAi()) return;
        int a = Math.min(150, anger.getOrDefault(e.getUUID(), 0) + amount);
        anger.put(e.getUUID(), a);
        if (a >= 80 && e instanceof LivingEntity l) setAttackTarget(l);
    }
    public void setAttackTarget(LivingEntity target) {
        getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
        getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }
}
