// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Ghast: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

public class Ghast extends FlyingMob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) { super(type, level); xpReward = 5; }
}
