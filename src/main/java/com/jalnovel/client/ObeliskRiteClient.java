/*
 * Turns the obelisk rite's age into client-side sounds, particles, camera shake and screen
 * effects, so no single effect has to travel over the network. tick reads the age, replays every
 * scheduled one-off tick between the last tick it handled and now through moment, then runs the
 * per-tick ambient effects in ongoing. PLAYED remembers the last handled tick for each block
 * entity; its weak keys let an entry vanish once the block entity is no longer referenced, and a
 * negative age clears the entry so the next rite starts fresh. All output is local to this client
 * and goes through the sound and burst helpers.
 */
package com.jalnovel.client;

import com.jalnovel.client.renderer.RunicObeliskRenderer;
import com.jalnovel.obelisk.ObeliskRite;
import com.jalnovel.obelisk.RunicObeliskBlock;
import com.jalnovel.obelisk.RunicObeliskBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Plays the Runic Obelisk's rite effects on the client.
 *
 * <P>The rite is driven by its elapsed ticks, so the sounds and particles are
 * played locally from the rite's age rather than sent one by one.</P>
 */
public final class ObeliskRiteClient {

	private static final Map<RunicObeliskBlockEntity, Integer> PLAYED = new WeakHashMap<>();

	private ObeliskRiteClient() {
	}

	/**
	 * Plays every one-off moment since the last call, then the ongoing
	 * effects for the current tick.
	 */
	public static void tick(RunicObeliskBlockEntity obelisk) {
		// The code treats a negative age as no rite running: it forgets the last handled tick and
		// plays nothing.
		float age = obelisk.riteAge(0.0f);
		if (age < 0.0f) {
			PLAYED.remove(obelisk);
			return;
		}
		// The age is truncated to a whole tick, so 103.9 counts as tick 103.
		int now = (int)age;
		// put returns the previous value, so one call both reads the last handled tick and records
		// the new one.
		Integer last = PLAYED.put(obelisk, now);
		// On the first tick seen, or after a long gap, only the current moment
		// is played instead of replaying everything missed.
		int from = last != null && now - last <= 40 ? last + 1 : now;
		// Example: last 100 and now 103 plays 101, 102 and 103; if now equals last the range is
		// empty, and if the age went backwards from exceeds now, so in both cases no moment plays
		// and only ongoing runs.
		for (int t = from; t <= now; t++) {
			moment(obelisk, t);
		}
		ongoing(obelisk, now);
	}

	/** A moment that happens once, on the tick that names it. */
	private static void moment(RunicObeliskBlockEntity obelisk, int t) {
		// Anchors are recomputed on every call from the current block state, so they follow the
		// obelisk's facing.
		Level level = obelisk.getLevel();
		BlockPos pos = obelisk.getBlockPos();
		Direction facing = obelisk.getBlockState().getValue(RunicObeliskBlock.FACING);
		// Three local points are mapped into the world through the renderer's toWorld with the
		// block's position and facing: a point high on the obelisk, the core chamber as the
		// renderer defines it, and the circle height.
		Vec3 apex = RunicObeliskRenderer.toWorld(pos, facing, new Vector3f(0.5f, 3.5625f, 0.5f));
		Vec3 chamber = RunicObeliskRenderer.toWorld(pos, facing, RunicObeliskRenderer.core());
		Vec3 circles = RunicObeliskRenderer.toWorld(pos, facing, new Vector3f(0.5f, 1.5f, 0.5f));
		RandomSource random = level.random;

		if (t == 0) {
			sound(level, circles, SoundEvents.BEACON_ACTIVATE, 1.2f, 0.5f);
			sound(level, circles, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0f, 0.6f);
		}
		// Each of six circles fires on its own opening tick from ObeliskRite; the cast pitch
		// climbs with the index, from 0.8 at k 0 to 1.2 at k 5.
		for (int k = 0; k < 6; k++) {
			if (t == ObeliskRite.circleOpens(k)) {
				Vec3 on = RunicObeliskRenderer.toWorld(pos, facing, RunicObeliskRenderer.circleCenter(k, t));
				sound(level, on, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0f, 0.8f + 0.08f * k);
				sound(level, on, SoundEvents.AMETHYST_BLOCK_RESONATE, 0.8f, 0.6f + 0.1f * k);
				burst(level, ParticleTypes.ENCHANT, on, 16, 0.6, random);
			}
		}
		// Tick 112.
		if (t == 16 * 7) {
			sound(level, apex, SoundEvents.EVOKER_PREPARE_SUMMON, 1.2f, 0.6f);
			sound(level, apex, SoundEvents.BELL_RESONATE, 1.0f, 0.7f);
		}
		if (t == 140) {
			sound(level, apex, SoundEvents.END_PORTAL_SPAWN, 1.2f, 0.7f);
			sound(level, apex, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8f, 0.5f);
			CameraShake.from(circles, 1.2f, 40.0, 30);
		}
		if (t == 190) {
			sound(level, apex, SoundEvents.BEACON_POWER_SELECT, 1.5f, 0.5f);
		}
		// The strike tick has the strongest shake, strength 3 reaching 40 blocks, and the impact
		// punch only for a player within 24 blocks.
		if (t == ObeliskRite.strikes()) {
			sound(level, apex, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.5f, 0.6f);
			sound(level, apex, SoundEvents.WARDEN_SONIC_BOOM, 1.0f, 1.5f);
			CameraShake.from(apex, 3.0f, 40.0, 16);
			if (near(apex, 24.0)) ImpactFrames.punch(0.08f);
			level.addParticle(ParticleTypes.FLASH, apex.x, apex.y, apex.z, 0, 0, 0);
			burst(level, ParticleTypes.ELECTRIC_SPARK, apex, 30, 0.6, random);
			burst(level, ParticleTypes.END_ROD, apex, 20, 0.3, random);
		}
		// Six chimes 3 ticks apart starting at the strike tick, with pitch rising 0.1 per row,
		// from 0.8 to 1.3.
		for (int row = 0; row < 6; row++) {
			if (t == ObeliskRite.strikes() + row * 3) {
				sound(level, circles, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 0.8f + 0.1f * row);
			}
		}
		// Tick 262.
		if (t == 16 * 16 + 6) {
			sound(level, circles, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 0.7f);
			sound(level, circles, SoundEvents.SOUL_ESCAPE.value(), 1.0f, 0.6f);
		}
		if (t == 410) {
			sound(level, chamber, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.8f);
		}
		// Tick 420, where each non-empty niche adds a burst of particles showing its displayed
		// item.
		if (t == 26 * 16 + 4) {
			sound(level, chamber, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.5f, 0.6f);
			sound(level, chamber, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.5f, 0.9f);
			sound(level, chamber, SoundEvents.GLASS_BREAK, 1.2f, 0.5f);
			// Each displayed item bursts out of the core as item particles.
			for (int niche = 0; niche < 3; niche++) {
				net.minecraft.world.item.ItemStack held = obelisk.displayed(niche);
				if (!held.isEmpty()) {
					burst(level, new ItemParticleOption(ParticleTypes.ITEM, held), chamber, 24, 0.25, random);
				}
			}
			burst(level, ParticleTypes.END_ROD, chamber, 24, 0.25, random);
			CameraShake.from(chamber, 1.5f, 32.0, 12);
		}
		// Two heartbeats, 10 ticks apart.
		if (t == 430 || t == 440) {
			sound(level, chamber, SoundEvents.WARDEN_HEARTBEAT, 1.5f, 0.6f);
		}
		if (t == 450) {
			sound(level, chamber, SoundEvents.TOTEM_USE, 1.5f, 0.8f);
			sound(level, chamber, SoundEvents.BEACON_ACTIVATE, 2.0f, 1.4f);
			sound(level, chamber, SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 0.7f);
			// The challenge toast sound plays only for a player within 16 blocks of the chamber.
			if (near(chamber, 16.0)) {
				sound(level, chamber, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
			}
			// The flash fades with distance and is gone at 40 blocks.
			double from = Minecraft.getInstance().player == null
					? 99.0
					: Minecraft.getInstance().player.position().distanceTo(chamber);
			// Example: 10 blocks away gives 1 - 10/40 = 0.75; with no player the distance is 99,
			// so the check skips the flash.
			if (from < 40.0) ImpactFrames.flash((float)(1.0 - from / 40.0));
			CameraShake.from(chamber, 4.0f, 48.0, 24);
			level.addParticle(ParticleTypes.FLASH, chamber.x, chamber.y, chamber.z, 0, 0, 0);
			burst(level, ParticleTypes.END_ROD, chamber, 60, 0.5, random);
			burst(level, ParticleTypes.FIREWORK, chamber, 40, 0.4, random);
		}
		// Tick 458.
		if (t == 448 + 10) {
			sound(level, apex, SoundEvents.END_PORTAL_FRAME_FILL, 1.2f, 0.5f);
		}
		if (t == 516) {
			sound(level, circles, SoundEvents.CHAIN_PLACE, 1.0f, 1.2f);
		}
		if (t == 540) {
			sound(level, circles, SoundEvents.BEACON_DEACTIVATE, 1.0f, 0.8f);
		}
	}

	/** Effects that run on every tick of the rite. */
	private static void ongoing(RunicObeliskBlockEntity obelisk, int t) {
		Level level = obelisk.getLevel();
		BlockPos pos = obelisk.getBlockPos();
		Direction facing = obelisk.getBlockState().getValue(RunicObeliskBlock.FACING);
		RandomSource random = level.random;
		Vec3 circles = RunicObeliskRenderer.toWorld(pos, facing, new Vector3f(0.5f, 1.5f, 0.5f));
		// Until tick 450, on about half the ticks, one reverse portal particle appears within one
		// block of the circle point in x and z, just above the base's y, drifting up at 0.05.
		if (t < 450 && random.nextInt(2) == 0) {
			// Portal particles rising around the base.
			level.addParticle(ParticleTypes.REVERSE_PORTAL,
					circles.x + (random.nextDouble() - 0.5) * 2.0, pos.getY() + 0.2,
					circles.z + (random.nextDouble() - 0.5) * 2.0, 0, 0.05, 0);
		}
		// Runs from the strike tick through tick 419.
		if (t >= ObeliskRite.strikes() && t < 420) {
			// A new random circle out of the six is picked on every tick.
			Vec3 circle = RunicObeliskRenderer.toWorld(pos, facing,
					RunicObeliskRenderer.circleCenter(random.nextInt(6), t));
			Vec3 into = circles.add(0, 0.4, 0);
			// An enchant particle drawn between the middle and a random circle.
			level.addParticle(ParticleTypes.ENCHANT, into.x, into.y, into.z, circle.x - into.x, circle.y - into.y,
					circle.z - into.z);
			if (t % 10 == 0) {
				// The shake grows stronger as the rite goes on.
				float over = (float)(t - ObeliskRite.strikes()) / (420 - ObeliskRite.strikes());
				// over runs from 0 at the strike tick toward 1 near tick 420, so the strength
				// climbs from 0.35 to just under 1.15; halfway gives 0.75.
				CameraShake.from(circles, 0.35f + 0.8f * over, 32.0, 14);
			}
			// Every 40 ticks a beacon hum plays, its pitch rising the same way from 0.6 toward
			// 1.4.
			if (t % 40 == 0) {
				sound(level, circles, SoundEvents.BEACON_AMBIENT, 1.0f,
						0.6f + 0.8f * (t - ObeliskRite.strikes()) / (420 - ObeliskRite.strikes()));
			}
		}
	}

	private static boolean near(Vec3 at, double within) {
		// False when there is no player, so effects gated on closeness are skipped.
		return Minecraft.getInstance().player != null
				&& Minecraft.getInstance().player.position().distanceTo(at) < within;
	}

	private static void sound(Level level, Vec3 at, SoundEvent sound, float volume, float pitch) {
		// playLocalSound plays only on this client, and the false turns off any delay for
		// distance.
		level.playLocalSound(at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch, false);
	}

	private static void burst(Level level, ParticleOptions particle, Vec3 at, int count, double spread,
			RandomSource random) {
		for (int i = 0; i < count; i++) {
			// Each velocity component is uniform in minus half the spread up to half the spread,
			// so a spread of 0.6 gives up to 0.3 either way.
			level.addParticle(particle, at.x, at.y, at.z,
					(random.nextDouble() - 0.5) * spread,
					(random.nextDouble() - 0.5) * spread,
					(random.nextDouble() - 0.5) * spread);
		}
	}
}
