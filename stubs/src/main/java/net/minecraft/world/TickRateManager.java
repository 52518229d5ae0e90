// Stand-in for Minecraft 1.21.1's net.minecraft.world.TickRateManager: plain, for running JalnoVel here.
package net.minecraft.world;

public class TickRateManager {
    protected float tickrate = 20f;
    protected boolean isFrozen;
    protected int frozenTicksToRun;
    public float tickrate() { return tickrate; }
    public void setTickRate(float rate) { tickrate = Math.max(rate, 1f); }
    public boolean isFrozen() { return isFrozen; }
    public void setFrozen(boolean frozen) { isFrozen = frozen; }
    public boolean runsNormally() { return !isFrozen || frozenTicksToRun > 0; }
    public void tick() { if (isFrozen && frozenTicksToRun > 0) frozenTicksToRun--; }
    public void setFrozenTicksToRun(int ticks) { frozenTicksToRun = ticks; }
}
