package com.jalnovel.amulet.ability.sovereign;

import com.jalnovel.amulet.ActiveAbility;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Toggle the aura read-out, the eye that ranks every being around the player.
 * State lives in {@link AuraSight}.
 */
public record AuraSightAbility(double range) implements ActiveAbility {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.aura_sight", (int) range);
    }

    /** No cooldown: it is a toggle. */
    @Override
    public int cooldownTicks() {
        return 0;
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        // toggle returns the new state, so on is true only when the eye just opened.
        boolean on = AuraSight.toggle(player, range);
        player.displayClientMessage(Component.translatable(on
                ? "message.jalnovel.aura_sight_on" : "message.jalnovel.aura_sight_off")
                .withStyle(on ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        // Both switching on and switching off count as a successful activation.
        return true;
    }
}
