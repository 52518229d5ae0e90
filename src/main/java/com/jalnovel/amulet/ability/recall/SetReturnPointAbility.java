/*
 * Sets the player's return point to their exact position and dimension, replacing any point set
 * before. The chime goes only to this player, and the confirmation shows the point's block
 * coordinates from markerPos rather than the exact position; activation always succeeds.
 */
package com.jalnovel.amulet.ability.recall;

import com.jalnovel.amulet.ActiveAbility;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** Drops a return point on the player's current feet spot. */
public record SetReturnPointAbility(int cooldownTicks) implements ActiveAbility {

	@Override
	public Component description() {
		return Component.translatable("tooltip.jalnovel.ability.set_return_point");
	}

	@Override
	public boolean activate(ServerPlayer player, ItemStack amulet) {
		ReturnPoint point = new ReturnPoint(player.level().dimension(), player.position());
		ReturnPoints.set(player, point);
		player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.4f);
		player.displayClientMessage(
				Component.translatable("message.jalnovel.return_point_set",
						point.markerPos().getX(), point.markerPos().getY(), point.markerPos().getZ())
						.withStyle(ChatFormatting.GREEN), true);
		return true;
	}
}
