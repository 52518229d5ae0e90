package com.jalnovel.seal;

import com.jalnovel.registry.ModBlocks;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible, collidable pane placed temporarily in a single cell. It removes itself
 * on a scheduled tick and restores whatever block it displaced, which is kept in a
 * {@link SealBarrierBlockEntity} in the same cell.
 */
public class SealBarrierBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    /** The side of the cell the pane lies against. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Set only when the displaced cell held a water source, so the barrier keeps that water in
     * place while it stands.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** Six thin panes, one per {@link #FACING}. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Coordinates are in sixteenths of a block. Each pane is two pixels thick against the side
        // FACING names; DOWN spans y 0 to 2 and EAST spans x 14 to 16.
        SHAPES.put(Direction.DOWN, box(0, 0, 0, 16, 2, 16));
        SHAPES.put(Direction.UP, box(0, 14, 0, 16, 16, 16));
        SHAPES.put(Direction.NORTH, box(0, 0, 0, 16, 16, 2));
        SHAPES.put(Direction.SOUTH, box(0, 0, 14, 16, 16, 16));
        SHAPES.put(Direction.WEST, box(0, 0, 0, 2, 16, 16));
        SHAPES.put(Direction.EAST, box(14, 0, 0, 16, 16, 16));
    }

    public SealBarrierBlock(BlockBehaviour.Properties props) {
        super(props);
        // seal always overrides both values, so these defaults only matter for a barrier placed
        // some other way.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(WATERLOGGED, false));
    }

    public static Block block() {
        return ModBlocks.SEAL_BARRIER.get();
    }

    /**
     * Whether {@code pos} is empty enough to take a barrier: no block entity, not
     * already a barrier, and no collision shape.
     */
    public static boolean canSeal(BlockGetter level, BlockPos pos, BlockState state) {
        // A cell with a block entity is refused because only the block state is remembered. A cell
        // that is already a barrier is refused so that a barrier is never stored as the block to
        // restore.
        return !state.hasBlockEntity()
                && !state.is(block())
                && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Places a barrier facing {@code facing} in {@code pos}, keeping what was there for later.
     *
     * @return whether the block actually went in; {@code false} leaves the level untouched.
     */
    public static boolean seal(ServerLevel level, BlockPos pos, Direction facing, int lifetime) {
        BlockState replaced = level.getBlockState(pos);
        if (!canSeal(level, pos, replaced)) {
            return false;
        }

        // Only a water source counts. Flowing water is not air, so it is remembered in the block
        // entity and restored as it was. A waterlogged non-water block also sets this flag, but is
        // still remembered in full.
        boolean waterlogged = replaced.getFluidState().isSourceOfType(Fluids.WATER);
        BlockState barrier = block().defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, waterlogged);

        // UPDATE_NEIGHBORS is not in these flags, so neighbours are not notified on placement.
        // dissolve uses UPDATE_ALL.
        if (!level.setBlock(pos, barrier, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE)) {
            return false;
        }
        // Air needs no block entity either, since dissolve falls back to air.
        if (!replaced.isAir() && !(waterlogged && replaced.is(Blocks.WATER))) {
            // Plain water is restored from the WATERLOGGED property and needs no remembering.
            level.setBlockEntity(new SealBarrierBlockEntity(pos, barrier, replaced));
        }
        // When this tick fires, tick calls dissolve. lifetime is in ticks.
        level.scheduleTick(pos, barrier.getBlock(), lifetime);
        return true;
    }

    /** Puts back whatever the cell held before the barrier, if the barrier is still there. */
    public static void dissolve(ServerLevel level, BlockPos pos) {
        BlockState held = level.getBlockState(pos);
        // The cell may have changed since sealing. Anything other than a barrier is left alone.
        if (!held.is(block())) {
            return;
        }
        // This fallback applies only when no block entity was stored, that is, when the cell held
        // air or plain water.
        BlockState restored = held.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        // A remembered state wins over the WATERLOGGED fallback.
        if (level.getBlockEntity(pos) instanceof SealBarrierBlockEntity store) {
            restored = store.replaced();
        }
        level.setBlock(pos, restored, Block.UPDATE_ALL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        dissolve(level, pos);
    }

    /** The pane on the side given by {@link #FACING}. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses this same pane, so entities are stopped only by the thin slab on the
        // FACING side.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes through unless water is held in the cell.
        return !state.getValue(WATERLOGGED);
    }

    @Override
    public float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness keeps the invisible block from darkening nearby faces.
        return 1.0f;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never plan paths through a barrier, whatever its shape.
        return false;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return ItemStack.EMPTY;
    }

    /** The block entity is only ever created explicitly by {@link #seal}. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returning null means placing the block creates no block entity. Barriers over air or
        // plain water therefore have none.
        return null;
    }
}
