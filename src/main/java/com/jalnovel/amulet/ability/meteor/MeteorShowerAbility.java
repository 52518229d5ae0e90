package com.jalnovel.amulet.ability.meteor;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.MeteorEntity;
import com.jalnovel.util.ServerScheduler;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Calls meteors down on random spots around the caster for the duration, one
 * per interval. No meteor is aimed closer than {@link #MIN_RADIUS} to the caster.
 */
public record MeteorShowerAbility(int durationTicks, int intervalTicks, double radius, int cooldownTicks) implements ActiveAbility {

	/** Meteors are never aimed closer than this to the caster. */
	private static final double MIN_RADIUS = 3;
	/**
	 * Blocks per tick along the normalized line from start to target.
	 */
	private static final double SPEED = 1.2;

	@Override
	public Component description() {
		// Integer division truncates, so 50 ticks shows as 2 seconds.
		return Component.translatable("tooltip.jalnovel.ability.meteor_shower",
				durationTicks / 20, (int) radius);
	}

	@Override
	public boolean activate(ServerPlayer player, ItemStack amulet) {
		ServerLevel level = player.serverLevel();
		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.6f, 1.6f);
		player.displayClientMessage(Component.translatable("message.jalnovel.meteor_shower")
				.withStyle(ChatFormatting.GOLD), true);
		// one scheduled meteor per interval over the duration
		for (int t = 0; t < durationTicks; t += intervalTicks)
			ServerScheduler.schedule(t, () -> spawnMeteor(player, level));
		return true;
	}

	private void spawnMeteor(ServerPlayer player, ServerLevel level) {
		// the caster may have died, left or changed dimension since scheduling
		if (player.isRemoved() || !player.isAlive() || player.level() != level)
			return;
		RandomSource random = player.getRandom();
		double angle = random.nextDouble() * Math.PI * 2;
		// the square root spreads targets evenly over the ring's area
		double distance = MIN_RADIUS + (radius - MIN_RADIUS) * Math.sqrt(random.nextDouble());
		Vec3 target = player.position().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
		// start high above, offset sideways in a random direction
		double approach = random.nextDouble() * Math.PI * 2;
		double sideways = 10 + random.nextDouble() * 10;
		Vec3 start = target.add(Math.cos(approach) * sideways, 30 + random.nextDouble() * 10, Math.sin(approach) * sideways);
		// A start inside a non-air block drops this meteor; it is not retried.
		if (!level.getBlockState(BlockPos.containing(start)).isAir())
			return;
		Vec3 velocity = target.subtract(start).normalize().scale(SPEED);
		level.addFreshEntity(new MeteorEntity(level, player, start, velocity));
	}
}
