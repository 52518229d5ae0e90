/*
 * Spawns a barrier dome of the record's radius and duration around the activating player on the
 * server, then shows a gold action-bar message; activation always reports success.
 */
package com.jalnovel.amulet.ability.aegis;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.BarrierEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Aegis Dome — raises a barrier dome of the given radius around the player for the given duration. */
public record AegisDomeAbility(float radius, int durationTicks, int cooldownTicks) implements ActiveAbility {
    @Override
    public Component description() {
        // Radius is truncated to whole blocks and ticks become whole seconds at 20 per second,
        // e.g. radius 4.7 and 310 ticks show as 4 and 15.
        return Component.translatable("tooltip.jalnovel.ability.aegis_dome", (int) radius, durationTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        level.addFreshEntity(BarrierEntity.dome(level, player, radius, durationTicks));
        // The true flag puts the message on the action bar instead of chat.
        player.displayClientMessage(Component.translatable("message.jalnovel.aegis_dome").withStyle(ChatFormatting.GOLD), true);
        return true;
    }
}
