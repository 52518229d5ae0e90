/*
 * Grants timed stealth as an amulet active ability: activation passes the caster and duration to
 * Stealth.start and reports success, and the tooltip shows the duration in seconds.
 */
package com.jalnovel.amulet.ability.stealth;

import com.jalnovel.amulet.ActiveAbility;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Starts {@link Stealth} on the caster for {@code durationTicks}.
 */
public record StealthAbility(

        int durationTicks,

        int cooldownTicks) implements ActiveAbility {

    @Override
    public Component description() {
        // Integer division truncates, so 150 ticks shows as 7 seconds.
        return Component.translatable("tooltip.jalnovel.ability.stealth", durationTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        Stealth.start(player, durationTicks);
        return true;
    }
}
