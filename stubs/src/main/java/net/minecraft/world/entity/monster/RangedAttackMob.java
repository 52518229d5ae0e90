// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.RangedAttackMob: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float power);
}
