package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.entity.PageBindEntity;
import com.jalnovel.util.LightningStrikes;
import com.jalnovel.util.Sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Maps each vanilla enchantment id to its effect on a thrown page.
 * Anything not listed here falls back to {@link #UNKNOWN}, a small flat damage
 * bonus, so a modded or new enchantment never breaks the system.
 */
public final class PageEnchants {

	/**
	 * Ticks per second; effect durations below are seconds times this.
	 */
	private static final int SECONDS = 20;

	/** Fallback for enchantments with no mapped effect. */
	public static final PageEnchant UNKNOWN = new Honed(0.20F);

	/**
	 * Keyed by full id in the minecraft namespace, filled once by the static block and read only
	 * through of().
	 */
	private static final Map<ResourceLocation, PageEnchant> EFFECTS = new HashMap<>();

	static {
		// Sharpness V adds 0.8 × 5 = 4.0 to the damage multiplier, so the page hits for five times
		// its base.
		vanilla("sharpness", new Keen(0.8F, null));
		vanilla("power", new Keen(0.8F, null));
		vanilla("smite", new Keen(1.2F, EntityTypeTags.SENSITIVE_TO_SMITE));
		vanilla("bane_of_arthropods", new Keen(1.2F, EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS));
		vanilla("impaling", new Keen(1.2F, EntityTypeTags.SENSITIVE_TO_IMPALING));
		vanilla("knockback", new Shove(0.6F));
		vanilla("punch", new Shove(0.6F));
		vanilla("fire_aspect", new Ignite(4));
		vanilla("flame", new Ignite(5));
		vanilla("sweeping_edge", new Sweep());
		vanilla("looting", new Plunder());
		vanilla("piercing", new Pierce());
		vanilla("multishot", new Volley());
		vanilla("wind_burst", new Gust());
		vanilla("density", new Heavy());
		vanilla("breach", new Breach());
		vanilla("channeling", new Channel());
		vanilla("efficiency", new Cutting(0.24F, true));
		vanilla("silk_touch", new Cutting(0.8F, false));
		vanilla("protection", new Boon(MobEffects.DAMAGE_RESISTANCE, 1));
		vanilla("blast_protection", new Boon(MobEffects.DAMAGE_RESISTANCE, 1));
		vanilla("projectile_protection", new Boon(MobEffects.DAMAGE_RESISTANCE, 1));
		vanilla("fire_protection", new Boon(MobEffects.FIRE_RESISTANCE, 0));
		vanilla("feather_falling", new Boon(MobEffects.SLOW_FALLING, 0));
		vanilla("respiration", new Boon(MobEffects.WATER_BREATHING, 0));
		vanilla("aqua_affinity", new Boon(MobEffects.CONDUIT_POWER, 0));
		vanilla("depth_strider", new Boon(MobEffects.DOLPHINS_GRACE, 0));
		vanilla("soul_speed", new Boon(MobEffects.MOVEMENT_SPEED, 1));
		vanilla("thorns", new Backlash());
		vanilla("frost_walker", new Chill(30));
		vanilla("binding_curse", new Bind());
		vanilla("vanishing_curse", new Fade());
	}

	private PageEnchants() {
	}

	private static void vanilla(String path, PageEnchant effect) {
		EFFECTS.put(ResourceLocation.fromNamespaceAndPath("minecraft", path), effect);
	}

	/**
	 * A holder with no registry key, or a key not in the map, gets UNKNOWN; this never returns
	 * null.
	 */
	public static PageEnchant of(Holder<Enchantment> enchantment) {
		return enchantment.unwrapKey()
				.map(key -> EFFECTS.getOrDefault(key.location(), UNKNOWN))
				.orElse(UNKNOWN);
	}

	// ---------------------------------------------------------------------------

	/**
	 * A flat damage bonus, whatever the level.
	 */
	public record Honed(float bonus) implements PageEnchant {
		/**
		 * The bonus is added to the damage multiplier, so 0.20 means a fifth more of the base
		 * damage.
		 */
		@Override public float damageBonus(int level, LivingEntity target) {
			return bonus;
		}
	}

	/** Sharpness, Power, and the enchantments that answer to a kind of foe. */
	public record Keen(float perLevel, @Nullable TagKey<EntityType<?>> prey) implements PageEnchant {
		@Override public float damageBonus(int level, LivingEntity target) {
			// A null prey matches every target; otherwise the bonus applies only to entities in
			// the tag, and other targets get 0.
			return prey == null || target.getType().is(prey) ? perLevel * level : 0.0F;
		}
	}

	/** Knockback and Punch. */
	public record Shove(float perLevel) implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			Vec3 d = strike.direction();
			// knockback pushes away from the x/z it is given, so the direction is negated to drive
			// the target along the page's flight.
			strike.target().knockback(perLevel * level, -d.x, -d.z);
		}
	}

	/** Fire Aspect and Flame. */
	public record Ignite(int secondsPerLevel) implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			// Fire Aspect II burns for 4 × 2 = 8 seconds.
			strike.target().igniteForSeconds(secondsPerLevel * level);
		}

		@Override public PageLook look() {
			return PageLook.FIERY;
		}
	}

	/** Sweeping Edge — wounds what stands beside the target. */
	public record Sweep() implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			// Neighbours take level/(level + 1) of the blow: half at level I, three quarters at
			// level III.
			float share = level / (level + 1.0F);

			// The target and the thrower are excluded, and canStrike decides the rest.
			for (LivingEntity other : strike.level().getEntitiesOfClass(LivingEntity.class,
					target.getBoundingBox().inflate(1.0D, 0.25D, 1.0D),
					o -> o != target && o != strike.thrower() && strike.page().canStrike(o))) {
				other.hurt(strike.source(), strike.damage() * share);
			}

			Vec3 c = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
			strike.level().sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			Sounds.play(strike.level(), c, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 1.2F);
		}
	}

	/**
	 * Looting. Against a player, drains a share of their experience and scatters
	 * it around them as orbs.
	 */
	public record Plunder() implements PageEnchant {

		private static final float SHARE_PER_LEVEL = 1.0F / 9.0F;

		private static final int ORBS = 5;

		private static final int PICKUP_DELAY = 30;

		@Override public void onWound(PageStrike strike, int level) {
			if (!(strike.target() instanceof ServerPlayer victim)) {
				return;
			}

			// The amount is level ninths of the bar to the next level, at least 1, and never more
			// than the victim holds in total. With 27 points to the next level, Looting III takes
			// 9.
			int amount = Math.min(points(victim),
					Math.max(1, Math.round(victim.getXpNeededForNextLevel() * SHARE_PER_LEVEL * level)));
			// A victim with no points at all has nothing to drain or drop.
			if (amount <= 0) {
				return;
			}

			victim.giveExperiencePoints(-amount);

			// Keeps the victim from picking the orbs straight back up.
			victim.takeXpDelay = Math.max(victim.takeXpDelay, PICKUP_DELAY);

			ServerLevel world = strike.level();
			Vec3 at = victim.position().add(0.0D, victim.getBbHeight() * 0.6D, 0.0D);
			// At most five orbs, and fewer when fewer points are taken, so no orb is worth zero.
			int orbs = Math.min(amount, ORBS);
			float start = victim.getRandom().nextFloat() * Mth.TWO_PI;

			for (int i = 0; i < orbs; i++) {
				// The amount is split evenly and the remainder goes one each to the first orbs, so
				// 9 over 5 gives 2, 2, 2, 2, 1.
				int value = amount / orbs + (i < amount % orbs ? 1 : 0);
				ExperienceOrb orb = new ExperienceOrb(world, at.x, at.y, at.z, value);

				// Fanned out evenly through the full turn.
				float angle = start + Mth.TWO_PI * i / orbs;
				orb.setDeltaMovement(
						Mth.cos(angle) * 0.38D,
						0.30D + victim.getRandom().nextDouble() * 0.15D,
						Mth.sin(angle) * 0.38D);

				world.addFreshEntity(orb);
			}

			Sounds.play(world, at, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.9F, 0.5F);
		}

		/**
		 * Total points, not the bar. The bar is only the fraction of the way to the
		 * next level, so taking from it directly could never cost a level already
		 * earned.
		 */
		private static int points(Player player) {
			// This is a long so level × level cannot overflow an int on a very high level.
			long level = player.experienceLevel;

			// This is the game's total-experience formula in three bands: level 16 is 352 points,
			// level 30 is 1395.
			double base = level <= 16
					? level * level + 6.0D * level
					: level <= 31
							? 2.5D * level * level - 40.5D * level + 360.0D
							: 4.5D * level * level - 162.5D * level + 2220.0D;

			// Adds the partial bar and clamps, so an extreme level still fits an int.
			return (int) Math.min(Integer.MAX_VALUE,
					Math.round(base + player.experienceProgress * player.getXpNeededForNextLevel()));
		}
	}

	/** Piercing. */
	public record Pierce() implements PageEnchant {
		@Override public boolean piercesArmor() {
			return true;
		}
	}

	/** Multishot — a volley. */
	public record Volley() implements PageEnchant {
		@Override public int volley(int level) {
			// Capped at eighteen pages.
			return Math.min(18, 3 * (1 + level));
		}
	}

	/** Wind Burst — a gust from the point of impact. */
	public record Gust() implements PageEnchant {

		/** Cap on the lift and push a gust can give. */
		private static final double MAX_LIFT = 3.0D;

		@Override public void onWound(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			ServerLevel world = strike.level();

			// The target rises by 0.5 + 0.4 per level, which reaches the cap at level 7 (3.3 is
			// cut to 3.0).
			launch(target, Vec3.ZERO, Math.min(MAX_LIFT, 0.5D + 0.4D * level));

			double radius = 2.5D + 0.5D * level;
			for (LivingEntity other : world.getEntitiesOfClass(LivingEntity.class,
					target.getBoundingBox().inflate(radius),
					o -> o != target && o != strike.thrower() && strike.page().canStrike(o))) {
				// Only the horizontal offset counts, for both distance and push.
				Vec3 away = other.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);

				double distance = away.length();
				// The box search is square; this trims it to a horizontal circle.
				if (distance > radius) {
					continue;
				}

				// Falloff is 1 at the target and falls linearly to 0 at the radius.
				double falloff = 1.0D - distance / radius;

				// Horizontal push only; the lift is applied separately.
				Vec3 push = distance < 1.0E-3D ? Vec3.ZERO
						: away.scale(Math.min(MAX_LIFT, 0.6D + 0.25D * level) * falloff / distance);

				// An entity standing on the target's spot gets lift but no push, which avoids
				// dividing by a near-zero distance.
				launch(other, push, Math.min(MAX_LIFT, 0.3D + 0.15D * level) * falloff);
			}

			// A puff, not a column: the gust is felt rather than seen.
			Vec3 c = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
			world.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, c.x, c.y, c.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			Sounds.play(world, c, SoundEvents.WIND_CHARGE_BURST.value(), 1.0F, 0.9F + world.random.nextFloat() * 0.2F);
		}

		/** Added to whatever the entity is already doing, so it carries momentum in. */
		private static void launch(LivingEntity entity, Vec3 push, double lift) {
			// Explosion knockback resistance scales both push and lift; at 1 or more the entity is
			// left untouched.
			double give = 1.0D - entity.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
			if (give <= 0.0D) {
				return;
			}

			Vec3 motion = entity.getDeltaMovement().add(push.scale(give));
			// The max keeps any faster upward motion already there, so the lift never slows a
			// rise.
			entity.setDeltaMovement(motion.x, Math.max(motion.y, lift * give), motion.z);
			entity.resetFallDistance();
			entity.hasImpulse = true;
			entity.hurtMarked = true;   // sync the new motion to the client
		}

		@Override public PageLook look() {
			return PageLook.WINDY;
		}
	}

	/** Density — the page as a mace. */
	public record Heavy() implements PageEnchant {

		/** Cap on the downward speed given to an airborne target. */
		private static final double MAX_DROP = 3.0D;

		/**
		 * Level 3 after a 10-block fall adds 3.0; a target that has not fallen gets nothing.
		 */
		@Override public float damageBonus(int level, LivingEntity target) {
			// Scales with how far the target has already fallen.
			return 0.1F * level * target.fallDistance;
		}

		@Override public void onWound(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			ServerLevel world = strike.level();

			Vec3 at = target.position();

			if (target.onGround()) {
				BlockState ground = world.getBlockState(target.getBlockPosBelowThatAffectsMyMovement());
				// Air has no block texture to show, so no dust is sent.
				if (!ground.isAir()) {
					world.sendParticles(new BlockParticleOption(ParticleTypes.DUST_PILLAR, ground),
							at.x, at.y, at.z, 12, 0.30D, 0.0D, 0.30D, 0.15D);
				}
				Sounds.play(world, at, SoundEvents.MACE_SMASH_GROUND, 0.6F, 1.2F);
			} else {
				if (target instanceof Player player && player.isFallFlying()) {
					player.stopFallFlying();
				}

				Vec3 motion = target.getDeltaMovement();
				// Horizontal speed is halved, and downward speed becomes at least 0.8 + 0.2 per
				// level (capped at 3). A target already falling faster keeps its speed.
				target.setDeltaMovement(motion.x * 0.5D, Math.min(motion.y, -Math.min(MAX_DROP, 0.8D + 0.2D * level)), motion.z * 0.5D);
				target.hasImpulse = true;
				target.hurtMarked = true;

				Sounds.play(world, at, SoundEvents.MACE_SMASH_AIR, 0.7F, 1.1F);
			}

			// Levels 1–2 give Slowness I, 3–4 give Slowness II, and 5 and up give Slowness III.
			// The duration is 1–5 seconds.
			if (target.isAlive()) {
				// Slowness that grows with the level.
				target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
						Mth.clamp(level, 1, 5) * SECONDS, Math.min(2, (level - 1) / 2)),
						strike.thrower());
			}
		}
	}

	/** Breach — armour cracked by the blow that meets it. */
	public record Breach() implements PageEnchant {

		@Override public float armorBreach(int level) {
			// Breach IV gives 0.6; the values from all inscriptions add up in PageLoad.breach.
			return 0.15F * level;
		}

		@Override public void onWound(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			// An unarmoured target gets no particles and no sound.
			if (target.getArmorValue() <= 0) {
				return;
			}

			ServerLevel world = strike.level();
			Vec3 at = target.position().add(0.0D, target.getBbHeight() * 0.6D, 0.0D);

			ItemStack piece = armorPiece(target);
			if (piece.isEmpty()) {
				// Armour with no worn piece to show: plain crit sparks.
				world.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 8, 0.25D, 0.30D, 0.25D, 0.3D);
			} else {
				world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, piece),
						at.x, at.y, at.z, 8, 0.20D, 0.25D, 0.20D, 0.12D);
			}

			Sounds.play(world, at, SoundEvents.SHIELD_BREAK, 0.5F, 1.5F + world.random.nextFloat() * 0.2F);
		}

		private static ItemStack armorPiece(LivingEntity target) {
			// The chestplate is preferred for the particle; otherwise the first worn armour slot
			// in EquipmentSlot order is used.
			ItemStack chest = target.getItemBySlot(EquipmentSlot.CHEST);
			if (!chest.isEmpty()) {
				return chest;
			}
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				if (slot.isArmor() && !target.getItemBySlot(slot).isEmpty()) {
					return target.getItemBySlot(slot);
				}
			}
			return ItemStack.EMPTY;
		}
	}

	/**
	 * Channeling — lightning called down where the page strikes. In a storm it
	 * comes free; otherwise each page gets as many bolts as the enchantment's level.
	 */
	public record Channel() implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			ServerLevel world = strike.level();
			Vec3 at = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);

			// Sparks on every hit, bolt or not.
			world.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 10, 0.3D, 0.4D, 0.3D, 0.3D);

			// Lightning needs open sky above the target.
			if (!world.canSeeSky(BlockPos.containing(at))) {
				return;
			}

			// The storm check comes first, so bolts in a storm never use up the ration. A
			// sheltered hit has already returned before spending anything.
			if (!world.isThundering() && !strike.page().load().spend(this, level)) {
				return;
			}

			LightningStrikes.strike(world, target,
					strike.thrower() instanceof ServerPlayer player ? player : null);
			Sounds.play(world, at, SoundEvents.TRIDENT_THUNDER.value(), 1.5F, 1.0F);
		}

		@Override public PageLook look() {
			return PageLook.STORMY;
		}
	}

	/** Efficiency, Silk Touch — the page's power to cut through blocks. */
	public record Cutting(float power, boolean perLevel) implements PageEnchant {
		@Override public float cuttingPower(int level) {
			// Efficiency V gives 0.24 × 5 = 1.2; a flat entry such as Silk Touch gives its power
			// at any level.
			return perLevel ? power * level : power;
		}
	}

	/** Protection of every kind and the other armour enchantments — a short effect on the target. */
	public record Boon(Holder<MobEffect> effect, int maxAmplifier) implements PageEnchant {
		@Override public void onTouch(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			// The duration is 1–4 seconds by level, and the amplifier (level − 1)/2 is capped at
			// maxAmplifier. Protection IV gives Resistance II for 4 seconds; a cap of 0 always
			// gives level I.
			if (target.isAlive()) {
				target.addEffect(new MobEffectInstance(effect,
						Mth.clamp(level, 1, 4) * SECONDS, Math.min(maxAmplifier, (level - 1) / 2)),
						strike.thrower());
			}
		}
	}

	/** Thorns. */
	public record Backlash() implements PageEnchant {
		@Override public void onTouch(PageStrike strike, int level) {
			LivingEntity thrower = strike.thrower();
			// With no thrower, or a dead one, there is no recoil.
			if (thrower == null || !thrower.isAlive()) {
				return;
			}

			// Above level 10 the recoil is level − 10; otherwise it is 1 to 4 at random, since
			// nextInt(4) gives 0–3.
			float damage = level > 10 ? level - 10 : 1 + thrower.getRandom().nextInt(4);
			thrower.hurt(thrower.damageSources().thorns(strike.target()), damage);
			Sounds.play(strike.level(), thrower.position(), SoundEvents.THORNS_HIT, 1.0F, 1.0F);
		}
	}

	/** Frost Walker. */
	public record Chill(int ticksPerLevel) implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			// Frost Walker II chills for 30 × 2 = 60 ticks.
			Frost.chill(strike.target(), ticksPerLevel * level);
		}

		@Override public PageLook look() {
			return PageLook.FROSTY;
		}
	}

	/** Curse of Binding — binds the target for a while. */
	public record Bind() implements PageEnchant {
		@Override public void onWound(PageStrike strike, int level) {
			PageBindEntity.bind(strike.level(), strike.target(), curseTicks(strike.target()));
		}

		@Override public PageLook look() {
			return PageLook.CURSED;
		}
	}

	/** Curse of Vanishing — turns the target invisible for a while. */
	public record Fade() implements PageEnchant {
		@Override public void onTouch(PageStrike strike, int level) {
			LivingEntity target = strike.target();
			if (target.isAlive()) {
				target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, curseTicks(target), 0),
						strike.thrower());
			}
		}

		@Override public PageLook look() {
			return PageLook.CURSED;
		}
	}

	/** Three to seven seconds, in ticks. */
	private static int curseTicks(LivingEntity target) {
		// nextInt's bound is exclusive, hence the +1: 60 plus 0–80 gives 60 to 140 ticks.
		return 3 * SECONDS + target.getRandom().nextInt(SECONDS * 4 + 1);
	}
}
