// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.piglin.PiglinBrute: plain, for running JalnoVel here.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PiglinBrute extends AbstractPiglin {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) { super(type, level); xpReward = 20; }
}
