package com.jalnovel.amulet.ability.rift;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Assembles a {@link DimensionTransition} for a gate.
 */
public final class RiftTeleporter {
    private RiftTeleporter() {}

    /**
     * @param target    the already-resolved destination level;
     * @param arrival   the safe landing point ({@link RiftDestinations#arrival});
     * @param yRot      the heading to face;
     * @param traveller the entity whose pitch is carried across.
     */
    public static DimensionTransition to(ServerLevel target, Vec3 arrival, float yRot, Entity traveller) {
        // The End lands on its obsidian platform, so make sure it is there.
        if (target.dimension() == Level.END) {
            // This is the block under the landing feet, the same position the vanilla arrival
            // passes to build the platform.
            EndPlatformFeature.createEndPlatform(target, BlockPos.containing(arrival).below(), true);
        }

        // Velocity is zeroed, so the traveller arrives without momentum. DO_NOTHING runs no
        // follow-up after the move.
        return new DimensionTransition(
                target,
                arrival,
                Vec3.ZERO,
                yRot,
                traveller.getXRot(),
                DimensionTransition.DO_NOTHING);
    }
}
