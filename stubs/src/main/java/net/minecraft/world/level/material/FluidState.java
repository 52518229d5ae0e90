// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FluidState: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    FluidState(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }
    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    /**
     * Counts a state as a source only when its stored amount is 8, while Minecraft decides this by
     * the fluid's kind alone.
     */
    public boolean isSource() { return fluid instanceof FlowingFluid f && f.isSourceKind() && amount == 8; }
    public boolean isSourceOfType(Fluid type) { return fluid == type && isSource(); }
    public float getOwnHeight() { return amount / 9.0f; }
    @Override public String toString() { return "FluidState{" + fluid + "," + amount + "}"; }
}
