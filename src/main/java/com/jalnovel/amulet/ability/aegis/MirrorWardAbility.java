/*
 * Puts a personal barrier ward entity on the activating player for the record's duration, then
 * shows a gold action-bar message; activation always reports success.
 */
package com.jalnovel.amulet.ability.aegis;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.BarrierEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Mirror Ward — puts a personal barrier ward on the player for the given duration. */
public record MirrorWardAbility(int durationTicks, int cooldownTicks) implements ActiveAbility {
    @Override
    public Component description() {
        // Integer division turns ticks into whole seconds at 20 per second, so 310 ticks show as
        // 15.
        return Component.translatable("tooltip.jalnovel.ability.mirror_ward", durationTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        level.addFreshEntity(BarrierEntity.ward(level, player, durationTicks));
        // The true flag puts the message on the action bar instead of chat.
        player.displayClientMessage(Component.translatable("message.jalnovel.mirror_ward").withStyle(ChatFormatting.GOLD), true);
        return true;
    }
}
