// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.portal.DimensionTransition: plain, for running JalnoVel here.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, boolean missingRespawnBlock,
                                  PostDimensionTransition postDimensionTransition) {
    public static final PostDimensionTransition DO_NOTHING = entity -> {};

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, PostDimensionTransition post) {
        this(newLevel, pos, speed, yRot, xRot, false, post);
    }
    public DimensionTransition(ServerLevel newLevel, Entity entity, PostDimensionTransition post) {
        this(newLevel, findAdjustedSharedSpawnPos(newLevel, entity), Vec3.ZERO, 0f, 0f, false, post);
    }
    public static DimensionTransition missingRespawnBlock(ServerLevel level, Entity entity, PostDimensionTransition post) {
        return new DimensionTransition(level, findAdjustedSharedSpawnPos(level, entity), Vec3.ZERO, 0f, 0f, true, post);
    }
    /**
     * The entity is ignored and the shared spawn is used as it is, while Minecraft's version first
     * adjusts that spawn for the entity.
     */
    private static Vec3 findAdjustedSharedSpawnPos(ServerLevel level, Entity entity) {
        return Vec3.atBottomCenterOf(level.getSharedSpawnPos());
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);
    }
}
