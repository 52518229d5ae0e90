/*
 * Casts a seal on the opening the player is looking at. It finds that opening within range, then
 * spawns a SealEntity whose lifetime SealRank derives from the caster's aura power. It then draws
 * a particle trail and reports the opening's size and the seal's seconds. When no opening is
 * found, nothing is spawned and false is returned.
 */
package com.jalnovel.amulet.ability.seal;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.sovereign.AuraSight;
import com.jalnovel.entity.SealEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Weave a {@link SealEntity} around the open frame the player is looking at. The
 * {@link SealRank rank} sets how long the seal holds.
 */
public record SealOpeningAbility(double range, int shortestTicks, int longestTicks, int cooldownTicks)
        implements ActiveAbility {

    @Override
    public Component description() {
        // Both seconds values use integer division, so 30 ticks shows as 1 second, and range is
        // truncated to a whole number.
        return Component.translatable("tooltip.jalnovel.ability.seal",
                (int) range, shortestTicks / 20, longestTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        Openings.Opening opening = Openings.find(level, player, range);
        if (opening == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.seal_no_opening")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Power at or below the rank-A threshold (150) gives shortestTicks, and power at or above
        // rank S (250) gives longestTicks. For example, power 200 with 200 and 600 ticks gives t =
        // 0.5 and 400 ticks.
        int ticks = SealRank.sealTicks(AuraSight.power(player), shortestTicks, longestTicks);
        level.addFreshEntity(new SealEntity(level, player, opening, ticks));

        // A faint particle line from the player's eye to the seal site.
        Vec3 hand = player.getEyePosition();
        Vec3 anchor = Vec3.atCenterOf(opening.anchor());
        // One particle is placed per 0.6 blocks, rounded up, so 6 blocks gives 10 points. Starting
        // at i = 1 skips the eye itself and ends exactly on the anchor, and a zero distance gives
        // no steps.
        int steps = (int) Math.ceil(hand.distanceTo(anchor) / 0.6);
        for (int i = 1; i <= steps; i++) {
            Vec3 point = hand.lerp(anchor, i / (double) steps);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0);
        }

        player.displayClientMessage(Component.translatable("message.jalnovel.seal_cast",
                opening.size(), ticks / 20).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }
}
