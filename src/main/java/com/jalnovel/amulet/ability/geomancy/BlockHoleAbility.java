/*
 * Validates the block in the player's main hand, traces a ray along the player's view to find
 * where it should stop, and spawns a BlockHoleEntity that carries the block from just in front of
 * the face to that point. Held items that fail the checks end the cast with a red action-bar
 * message and a false result. A successful cast adds a sound and a yellow message.
 */
package com.jalnovel.amulet.ability.geomancy;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.BlockHoleEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Hurls the player's held block as a {@link BlockHoleEntity}. */
public record BlockHoleAbility(double travelDistance, int radius, int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.block_hole", radius);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem blockItem)) {
            return fail(player, Component.translatable("message.jalnovel.block_hole_need_block"));
        }
        Block block = blockItem.getBlock();
        BlockState state = block.defaultBlockState();
        // Air, blocks with a block entity, and unbreakable blocks are refused. Unbreakable blocks
        // report a negative destroy speed, as bedrock does. Destroy speed is sampled at the
        // player's own position.
        if (state.isAir() || state.hasBlockEntity()
                || state.getDestroySpeed(level, player.blockPosition()) < 0.0f) {
            return fail(player, Component.translatable("message.jalnovel.block_hole_invalid_block", block.getName()));
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 from = eye.add(look.scale(0.6D)); // start just in front of the face
        Vec3 end = eye.add(look.scale(0.6D + travelDistance));
        // The ray runs from the eye, not from the spawn point, out to 0.6 + travelDistance blocks,
        // so a travelDistance of 20 reaches 20.6 blocks. On a miss the full end point is used. On
        // a hit the target is pulled back half a block along the look.
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // End slightly in front of whatever was hit.
        Vec3 target = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation().subtract(look.scale(0.5D));

        level.addFreshEntity(new BlockHoleEntity(level, player, from, target, block, radius));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 0.6f);
        player.displayClientMessage(Component.translatable("message.jalnovel.block_hole_cast", block.getName())
                .withStyle(ChatFormatting.YELLOW), true);
        return true;
    }

    private static boolean fail(ServerPlayer player, Component message) {
        // The message is copied before styling, so the caller's component is left unchanged.
        // Passing true shows it on the action bar.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), true);
        return false;
    }
}
