/*
 * Casts a ray from the player's eyes up to range blocks, fluids included. When the ray lands on a
 * block, it records the spot on top of that block as the player's strike target through
 * StrikeTargets. It then confirms the mark with two sounds and an action-bar message.
 */
package com.jalnovel.amulet.ability.strike;

import com.jalnovel.amulet.ActiveAbility;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Mark the block the caster is looking at as their strike target, stored
 * through {@link StrikeTargets}.
 */
public record MarkTargetAbility(double range, int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable(
            "tooltip.jalnovel.ability.mark_target",
            (int) range
        );
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        // The true flag lets the ray stop at fluid surfaces, so water or lava can be marked. A
        // partial tick of 1.0f uses the current view rather than an interpolated one.
        HitResult hit = player.pick(range, 1.0f, true);

        // A miss still comes back as a hit result of type MISS, so the type check is needed
        // besides the instanceof. The caster then sees the range in red, and false reports the
        // activation as failed.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(
                Component.translatable("message.jalnovel.target_out_of_range", (int) range).withStyle(ChatFormatting.RED),
                true
            );

            return false;
        }

        // Rests on top of the block that was hit.
        Vec3 target = Vec3.atBottomCenterOf(blockHit.getBlockPos().above());

        StrikeTargets.set(player, new StrikeTarget(player.level().dimension(), target));
        player.playNotifySound(SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.6f);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.7f);
        // The distance is measured from the caster's feet position, not the eyes, and rounded; for
        // example, 23.6 blocks shows as 24.
        player.displayClientMessage(
            Component.translatable("message.jalnovel.target_marked", (int) Math.round(player.position().distanceTo(target))).withStyle(ChatFormatting.LIGHT_PURPLE),
            true
        );

        return true;
    }
}
