// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.behavior.BlockPosTracker: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 centre;

    public BlockPosTracker(BlockPos pos) { this.pos = pos.immutable(); this.centre = Vec3.atCenterOf(pos); }
    @Override public Vec3 currentPosition() { return centre; }
    @Override public BlockPos currentBlockPosition() { return pos; }
    @Override public boolean isVisibleBy(LivingEntity e) { return true; }
}
