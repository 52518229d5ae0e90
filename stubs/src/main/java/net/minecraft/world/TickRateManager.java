// Stand-in for Minecraft 1.21.1's net.minecraft.world.TickRateManager: plain, for running JalnoVel here.
package net.minecraft.world;

public class TickRateManager {
    protected boolean isFrozen;
    protected int frozenTicksToRun;
    public boolean runsNormally() { return !isFrozen || frozenTicksToRun > 0; }
    public void tick() { if (isFrozen && frozenTicksToRun > 0) frozenTicksToRun--; }
}
