/*
 * Checks the player's stored strike mark and, only if every check passes, launches a strike at it
 * and clears the mark. activate runs its checks in a fixed order (mark present, same dimension,
 * within maxDistance, no strike of the player's still charging) and stops at the first one that
 * fails. Each failure goes through fail, which shows a red action-bar message and returns false.
 */
package com.jalnovel.amulet.ability.strike;

import com.jalnovel.amulet.ActiveAbility;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Calls down a god strike on the player's marked target.
 *
 * <p>Refuses if there is no mark, the mark is in another dimension, it is beyond {@code maxDistance},
 * or another of the player's strikes is still charging.
 */
public record GodStrikeAbility(
        float radius,
        double maxDistance,
        int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        // The cast binds before the multiplication, so the fractional part is dropped first: a
        // radius of 7.6 shows as 14, not 15.
        return Component.translatable("tooltip.jalnovel.ability.god_strike", (int) radius * 2);
    }

    @Override
    public boolean consumesCharge() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        Optional<StrikeTarget> mark = StrikeTargets.get(player);
        if (mark.isEmpty()) {
            return fail(player, Component.translatable("message.jalnovel.no_target"));
        }
        StrikeTarget target = mark.get();
        if (target.dimension() != player.level().dimension()) {
            return fail(player, Component.translatable("message.jalnovel.target_other_dimension"));
        }

        double distance = player.position().distanceTo(target.position());
        if (distance > maxDistance) {
            return fail(player, Component.translatable(
                    "message.jalnovel.target_too_far", (int) distance, (int) maxDistance));
        }

        if (GodStrikes.isCharging(player)) {
            return fail(player, Component.translatable("message.jalnovel.strike_underway"));
        }

        // The strike is launched before the mark is cleared, so the target position is read while
        // the mark still exists.
        GodStrikes.launch(player, target.position(),
                StrikeTimeline.lineOfFire(player.getYRot(), player.getRandom().nextBoolean()),
                radius);

        // The mark is spent with the strike.
        StrikeTargets.clear(player);

        player.displayClientMessage(Component.translatable("message.jalnovel.god_strike")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    private static boolean fail(ServerPlayer player, Component message) {
        // Styles a copy, so the caller's component is left unstyled.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), true);
        return false;
    }
}
