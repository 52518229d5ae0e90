// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FlowingFluid: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final FluidState source = new FluidState(this, 8);
    private FlowingFluid flowingKind = this, sourceKind = this;
    FlowingFluid pair(FlowingFluid flowingKind) { this.flowingKind = flowingKind; flowingKind.sourceKind = this; return this; }
    /**
     * The falling argument is ignored; Minecraft's sets the FALLING property.
     */
    public FluidState getSource(boolean falling) { return sourceKind.source; }
    @Override public boolean isSame(Fluid other) { return other == sourceKind || other == flowingKind; }
    boolean isSourceKind() { return sourceKind == this; }
}
