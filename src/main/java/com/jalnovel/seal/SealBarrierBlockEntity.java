package com.jalnovel.seal;

import com.jalnovel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers the block a {@link SealBarrierBlock} displaced, so it can be put back
 * when the barrier dissolves.
 */
public class SealBarrierBlockEntity extends BlockEntity {
    /**
     * Stored in saved chunks. Renaming this key makes existing barriers read back air.
     */
    private static final String REPLACED_KEY = "Replaced";

    /**
     * What was in this cell before the barrier, to be put back when it leaves.
     * Defaults to {@link Blocks#AIR}.
     */
    private BlockState replaced = Blocks.AIR.defaultBlockState();

    /**
     * This form leaves replaced as air until loadAdditional fills it in.
     */
    public SealBarrierBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEAL_BARRIER.get(), pos, state);
    }

    public SealBarrierBlockEntity(BlockPos pos, BlockState state, BlockState replaced) {
        this(pos, state);
        this.replaced = replaced;
    }

    public BlockState replaced() {
        return replaced;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // The full state is written, properties included, so a restored block keeps them.
        tag.put(REPLACED_KEY, NbtUtils.writeBlockState(replaced));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // A missing key gives an empty tag, which NbtUtils reads as air, so the barrier then
        // dissolves to air.
        replaced = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(REPLACED_KEY));
    }
}
