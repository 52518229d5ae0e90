package com.jalnovel.amulet.ability.rift;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.RiftEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Home Rift &mdash; opens a gate just ahead of the player that leads to the Nether, the
 * End, or the Overworld, depending on its {@link RiftKind}.
 *
 * <p>The gate itself is a {@link RiftEntity}.
 */
public record RiftAbility(RiftKind kind, int cooldownTicks) implements ActiveAbility {
    /** Blocks ahead to open the gate. */
    private static final double DISTANCE = 2.5;
    /** Closest a gate may be opened; with less room the cast is refused. */
    private static final double MIN_DISTANCE = 1.2;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.rift", kind.displayName());
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        // A gate to the dimension the player already stands in is refused before the destination
        // is looked up.
        if (level.dimension() == kind.dimension()) {
            return fail(player, Component.translatable("message.jalnovel.rift_already_here", kind.displayName()));
        }
        // The destination dimension must exist and be enabled.
        if (RiftDestinations.targetLevel(player.server, kind) == null) {
            return fail(player, Component.translatable("message.jalnovel.rift_sealed", kind.displayName()));
        }
        float yaw = player.getYRot();
        // Pitch is forced to 0, so the direction is level and looking up or down never lifts or
        // sinks the gate.
        Vec3 look = Vec3.directionFromRotation(0.0F, yaw);

        // Place the gate short of whatever block is in front, rather than at a fixed distance.
        Vec3 eye = player.position().add(0, 1.0, 0);
        // The ray reaches 0.6 past DISTANCE so a wall just beyond the gate still counts. The hit
        // distance then loses 0.7: a wall 2.0 blocks from the eye gives 1.3, which passes, and one
        // at 1.8 gives 1.1, which is refused.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(DISTANCE + 0.6)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double distance = hit.getType() == HitResult.Type.MISS
                ? DISTANCE : Math.min(DISTANCE, hit.getLocation().distanceTo(eye) - 0.7);
        // Too little room in front: refuse rather than open the gate inside the wall.
        if (distance < MIN_DISTANCE) return fail(player, Component.translatable("message.jalnovel.rift_no_room"));

        // The gate stands at the player's feet height along the level direction, not at the eye
        // height the ray used.
        level.addFreshEntity(RiftEntity.entrance(
                level, player.position().add(look.scale(distance)), yaw, kind, player));

        player.displayClientMessage(Component.translatable("message.jalnovel.rift_open",
                kind.displayName()).withStyle(kind.chatColor()), true);
        return true;
    }

    /** Tells the player why the cast failed and reports the cast as not done. */
    private static boolean fail(ServerPlayer player, Component why) {
        player.displayClientMessage(why.copy().withStyle(ChatFormatting.RED), true);
        return false;
    }
}
