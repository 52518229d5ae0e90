/*
 * Picks up to maxTargets foes within radius of the player, nearest first, and hands them to a new
 * StormCloudEntity together with the strike count and damage. With no foe in range it only shows a
 * message and reports failure.
 */
package com.jalnovel.amulet.ability.lightning;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.entity.StormCloudEntity;
import com.jalnovel.util.Sounds;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Storm Call: summons a storm cloud that strikes the nearest foes within the radius. */
public record StormCallAbility(double radius, int maxTargets, int strikes, float damage,
                               int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.storm_call", maxTargets, (int) radius, strikes);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        double rangeSq = radius * radius;
        // The inflated box is a cube, so the squared-distance filter trims it to a sphere (radius
        // 8 keeps foes within squared distance 64). Sorting happens before the limit, so with 5
        // foes in range and maxTargets 3, the 3 nearest are kept.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        e -> e.distanceToSqr(player) <= rangeSq && Summons.isFoe(player, e)).stream()
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .limit(maxTargets)
                .toList();
        if (targets.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.jalnovel.storm_no_targets", (int) radius)
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // The target list is fixed at cast time; foes that arrive later are not added here.
        level.addFreshEntity(new StormCloudEntity(level, player, targets, strikes, damage));
        Sounds.play(level, player.position(), SoundEvents.EVOKER_PREPARE_SUMMON, 0.6F, 1.4F);
        player.displayClientMessage(Component.translatable("message.jalnovel.storm_call", targets.size())
                .withStyle(ChatFormatting.AQUA), true);
        return true;
    }
}
