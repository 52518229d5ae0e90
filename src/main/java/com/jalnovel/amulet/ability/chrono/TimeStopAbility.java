/*
 * Stop Time activation: builds a TimeFieldEntity from the player, radius and duration, adds it to
 * the player's level, then shows a gold action-bar message.
 */
package com.jalnovel.amulet.ability.chrono;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.TimeFieldEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Stop Time: spawns a {@link TimeFieldEntity} owned by the wearer with the
 * given {@code radius} and {@code durationTicks}.
 */
public record TimeStopAbility(float radius, int durationTicks, int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        // Radius is truncated to an int and duration shown in whole seconds at 20 ticks each, so
        // radius 6.7 with 150 ticks displays 6 and 7.
        return Component.translatable("tooltip.jalnovel.ability.time_stop", (int) radius, durationTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        level.addFreshEntity(new TimeFieldEntity(level, player, radius, durationTicks));
        player.displayClientMessage(Component.translatable("message.jalnovel.time_stop").withStyle(ChatFormatting.GOLD), true);
        // Always reports success; this ability has no refusal case.
        return true;
    }
}
