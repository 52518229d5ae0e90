package com.jalnovel.amulet.ability.meteor;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.MeteorVolleyEntity;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.Aim;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends a volley of meteors at the living target the caster is looking at.
 * The caster's own summons can't be targeted.
 */
public record MeteorVolleyAbility(double range, float damage, float blastRadius, int cooldownTicks) implements ActiveAbility {

	@Override
	public Component description() {
		return Component.translatable("tooltip.jalnovel.ability.meteor_volley", (int) range, 5);
	}

	@Override
	public boolean activate(ServerPlayer player, ItemStack amulet) {
		// Same rule as the blast itself: only entities the caster may harm, and none of the
		// caster's summons.
		LivingEntity lookedAt = Aim.lookedAt(player, range,
				living -> Frost.canHarm(living, player) && !Summons.isSummonedBy(living, player));
		// Without a target nothing is spawned and no sound plays.
		if (lookedAt == null) {
			player.displayClientMessage(
					Component.translatable("message.jalnovel.meteor_no_target", (int) range)
							.withStyle(ChatFormatting.RED), true);
			return false;
		}
		ServerLevel level = player.serverLevel();
		level.addFreshEntity(new MeteorVolleyEntity(level, player, lookedAt, damage, blastRadius));
		Vec3 eye = player.getEyePosition();
		Sounds.play(level, eye, SoundEvents.BEACON_POWER_SELECT, 0.9f, 1.4f);
		Sounds.play(level, eye, SoundEvents.FIRECHARGE_USE, 0.6f, 0.5f); // the stone being heated
		// The feet position of the target.
		Vec3 at = lookedAt.position();
		// the lock-on sound plays at the target
		Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0f, 1.3f);
		// a targeted player gets a lock-on warning
		if (lookedAt instanceof ServerPlayer victim)
			PacketDistributor.sendToPlayer(victim, new FxPacket(FxPacket.Kind.METEOR_LOCK, at, 1.0f));
		// tells the caster who was targeted
		player.displayClientMessage(
				Component.translatable("message.jalnovel.meteor_volley", lookedAt.getDisplayName())
						.withStyle(ChatFormatting.GOLD), true);
		return true;
	}
}
