// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FlowingFluid: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final FluidState source = new FluidState(this, 8);
    private final FluidState flowing = new FluidState(this, 7);
    private FlowingFluid flowingKind = this, sourceKind = this;
    FlowingFluid pair(FlowingFluid flowingKind) { this.flowingKind = flowingKind; flowingKind.sourceKind = this; return this; }
    public FluidState getSource(boolean falling) { return sourceKind.source; }
    public FluidState getFlowing(int amount, boolean falling) { return new FluidState(flowingKind, amount); }
    public Fluid getSource() { return sourceKind; }
    public Fluid getFlowing() { return flowingKind; }
    @Override public boolean isSame(Fluid other) { return other == sourceKind || other == flowingKind; }
    boolean isSourceKind() { return sourceKind == this; }
}
