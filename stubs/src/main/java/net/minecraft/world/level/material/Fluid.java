// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this, 0);
    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSame(Fluid other) { return other == this; }
}
