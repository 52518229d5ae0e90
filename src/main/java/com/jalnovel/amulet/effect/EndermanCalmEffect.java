/*
 * Cancels the enderman anger event whenever it reaches this effect, so an enderman the wearer
 * looks at stays neutral.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;

/** Prevents endermen from becoming aggressive toward the wearer. */
public record EndermanCalmEffect() implements AmuletEffect {
    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.enderman_calm");
    }

    @Override
    public void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack stack) {
        event.setCanceled(true);
    }
}
