// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.ChainBlock: plain, for running JalnoVel here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChainBlock extends Block implements SimpleWaterloggedBlock {
    public ChainBlock(BlockBehaviour.Properties properties) { super(properties); }
    /**
     * Always gives the vertical shape, while Minecraft's chain picks its shape from its axis
     * state.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return box(6.5, 0, 6.5, 9.5, 16, 9.5); }
}
