// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Shulker: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.level.Level;

public class Shulker extends AbstractGolem implements Enemy {
    public Shulker(EntityType<? extends Shulker> type, Level level) { super(type, level); xpReward = 5; }
}
