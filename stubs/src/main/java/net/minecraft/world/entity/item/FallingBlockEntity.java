// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.FallingBlockEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A falling block: falls with gravity and, on landing, places its block (or drops nothing if the spot is taken). */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    /**
     * Saved and loaded but never read here; Minecraft drops the block as an item when it cannot be
     * placed or times out.
     */
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        xo = x; yo = y; zo = z;
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        // Always leaves air; Minecraft leaves the block's fluid, such as water from a waterlogged
        // block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override protected double getDefaultGravity() { return 0.04; }
    @Override public boolean isAttackable() { return false; }

    @Override
    public void tick() {
        if (blockState.isAir()) { discard(); return; }
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        if (onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600) discard();
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.put("BlockState", NbtUtils.writeBlockState(blockState)); tag.putInt("Time", time); tag.putBoolean("DropItem", dropItem); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("BlockState"));
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
    }
}
