// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.LiquidBlock: plain, for running JalnoVel here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;
    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) { super(properties); this.fluid = fluid; }
    /**
     * This always gives the source state, while the game maps the block's LEVEL value to a flowing
     * state.
     */
    @Override protected FluidState getFluidState(BlockState state) { return fluid.getSource(false); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
}
