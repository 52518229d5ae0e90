// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.FloatGoal: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.JUMP)); }
    /**
     * Any water counts here; Minecraft also requires enough fluid depth.
     */
    @Override public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
    @Override public void tick() { if (mob.getRandom().nextFloat() < 0.8f) mob.getJumpControl().jump(); }
}
