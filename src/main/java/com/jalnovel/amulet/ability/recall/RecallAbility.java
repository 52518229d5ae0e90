/*
 * Recalls the player to their stored return point, provided it is in the same dimension and within
 * maxDistance; on failure a red message is shown and false is returned. On success the point is
 * consumed, so each stored point can be recalled to only once.
 */
package com.jalnovel.amulet.ability.recall;

import com.jalnovel.amulet.ActiveAbility;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record RecallAbility(double maxDistance, int cooldownTicks) implements ActiveAbility {

	@Override
	public Component description() {
		return Component.translatable("tooltip.jalnovel.ability.recall", (int) maxDistance);
	}

	@Override
	public boolean activate(ServerPlayer player, ItemStack amulet) {
		Optional<ReturnPoint> maybePoint = ReturnPoints.get(player);
		if (maybePoint.isEmpty())
			return fail(player, Component.translatable("message.jalnovel.no_return_point"));
		ReturnPoint point = maybePoint.get();
		if (point.dimension() != player.level().dimension())
			return fail(player, Component.translatable("message.jalnovel.return_point_other_dimension"));
		// A distance exactly equal to maxDistance still passes; the message rounds up, so 40.2
		// blocks against a limit of 32 reads "41" and "32".
		double distance = player.position().distanceTo(point.position());
		if (distance > maxDistance)
			return fail(player, Component.translatable("message.jalnovel.return_point_too_far", (int) Math.ceil(distance), (int) maxDistance));

		ServerLevel level = player.serverLevel();
		// Effects play at the departure spot first, then again at the arrival spot after the
		// teleport.
		teleportEffects(level, player.position());
		// The player is dismounted first so the teleport moves the player rather than leaving them
		// seated on a mount.
		player.stopRiding();
		player.teleportTo(level, point.position().x, point.position().y, point.position().z,
				player.getYRot(), player.getXRot());
		// Clears any fall built up before recalling so landing at the point deals no fall damage.
		player.resetFallDistance();
		teleportEffects(level, point.position());
		ReturnPoints.clear(player);
		player.displayClientMessage(
				Component.translatable("message.jalnovel.recalled").withStyle(ChatFormatting.GREEN), true);
		return true;
	}

	/**
	 * The message is copied before styling so the caller's component is not changed.
	 */
	private static boolean fail(ServerPlayer player, Component message) {
		player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), true);
		return false;
	}

	private static void teleportEffects(ServerLevel level, Vec3 pos) {
		level.sendParticles(ParticleTypes.PORTAL, pos.x, pos.y + 1, pos.z, 40, 0.3, 0.6, 0.3, 0.1);
		level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
	}
}
