/*
 * A horizontally facing block that carries the bench block entity. Placement turns it back toward
 * the placer, and using it opens the block entity's menu on the server. A server-only ticker
 * drives the entity's serverTick, and replacing it with a different block spills the entity's
 * contents. modelPoint turns pixel coordinates of the north-facing model into world positions for
 * the current facing, so other code can place things on the turned model.
 */
package com.jalnovel.bench;

import com.jalnovel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Jeweler's Bench: faces whoever placed it, opens its menu when used and drops its
 * contents when broken. The crafting itself runs in {@link JewelersBenchBlockEntity}.
 */
public class JewelersBenchBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public JewelersBenchBlock(BlockBehaviour.Properties props) {
        super(props);
        // North is the default because it matches the unturned model that modelPoint's pixel
        // coordinates are given in.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** A point of the model, in pixels of the unturned (north-facing) model, as a world position. */
    public static Vec3 modelPoint(BlockState state, BlockPos pos, double px, double py, double pz) {
        Direction facing = state.getValue(FACING);
        // Pixels are divided by 16, and x and z are shifted by half a block so the turn happens
        // about the block's vertical centre line. y is not shifted, so heights stay measured from
        // the block's floor. The yaw is 180 minus the facing's Y rotation, so north (180) gives 0
        // and leaves the model as is. A point at px 8, pz 8 stays at the block centre for every
        // facing.
        Vector3f turned = new Vector3f((float) px / 16f - 0.5f, (float) py / 16f, (float) pz / 16f - 0.5f)
                .rotateY((180f - facing.toYRot()) * (float) (Math.PI / 180));
        return new Vec3(pos.getX() + 0.5 + turned.x, pos.getY() + turned.y, pos.getZ() + 0.5 + turned.z);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The bench faces back toward the placer: a player looking north places a south-facing
        // bench.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JewelersBenchBlockEntity(pos, state);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                           BlockEntityType<T> type) {
        // There is no ticker on the client and none for any other block entity type, so the
        // unchecked cast only applies to the bench's own type.
        return level.isClientSide || type != ModBlockEntities.JEWELERS_BENCH.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<JewelersBenchBlockEntity>) JewelersBenchBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu is opened only on the server. sidedSuccess reports SUCCESS on the client, which
        // swings the hand, and CONSUME on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof JewelersBenchBlockEntity bench) {
            player.openMenu(bench);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when a different block replaces this one. A state change of the same
        // block keeps them. super runs afterwards, so the block entity can still be read here.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof JewelersBenchBlockEntity bench) {
            bench.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
