package com.jalnovel.obelisk;

import com.jalnovel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Runic Obelisk: three stacked blocks ({@link ObeliskPart}) that face whoever placed them. The base is lit
 * while its rite runs; any part opens the base's fusion menu when used, and breaking any part takes the whole
 * tower and collapses the rite. The rite lives in {@link RunicObeliskBlockEntity}, at the base.
 */
public class RunicObeliskBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ObeliskPart> PART = EnumProperty.create("part", ObeliskPart.class);

    public RunicObeliskBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false)
                .setValue(PART, ObeliskPart.BASE));
    }

    /** Lights or darkens the obelisk at {@code pos}, if it is one and not already so. */
    public static void setLit(Level level, BlockPos pos, boolean lit) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof RunicObeliskBlock && state.getValue(LIT) != lit) {
            level.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, PART);
    }

    /** The base, if the two blocks above it can take the shaft and top; otherwise nothing is placed. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        for (int dy = 1; dy <= ObeliskPart.TOP.height(); dy++) {
            BlockPos above = context.getClickedPos().above(dy);
            if (level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced(context)) {
                return null;
            }
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Stacks the shaft and top on the placed base, facing its way. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        for (ObeliskPart part : ObeliskPart.values()) {
            if (part != ObeliskPart.BASE) {
                level.setBlock(pos.above(part.height()), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == ObeliskPart.BASE ? new RunicObeliskBlockEntity(pos, state) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                           BlockEntityType<T> type) {
        if (type != ModBlockEntities.RUNIC_OBELISK.get()) {
            return null;
        }
        BlockEntityTicker<RunicObeliskBlockEntity> ticker = level.isClientSide
                ? RunicObeliskBlockEntity::clientTick : RunicObeliskBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        BlockPos base = pos.below(state.getValue(PART).height());
        if (!level.isClientSide && level.getBlockEntity(base) instanceof RunicObeliskBlockEntity obelisk) {
            player.openMenu(obelisk, buf -> buf.writeBlockPos(base));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A part gone takes the rest of the tower with it, without drops of their own. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof RunicObeliskBlockEntity obelisk) {
                obelisk.broken(level, pos);
            }
            BlockPos base = pos.below(state.getValue(PART).height());
            for (ObeliskPart part : ObeliskPart.values()) {
                if (level.getBlockState(base.above(part.height())).is(this)) {
                    level.destroyBlock(base.above(part.height()), false);
                }
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
