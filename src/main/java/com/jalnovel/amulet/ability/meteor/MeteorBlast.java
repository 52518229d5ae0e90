package com.jalnovel.amulet.ability.meteor;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.amulet.effect.BlastWardEffect;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The detonation every amulet meteor ends in. The {@code Explosion} is only
 * built for the detonate event; damage, knockback and effects are applied here
 * directly and no blocks are broken.
 */
public final class MeteorBlast {

	private MeteorBlast() {}

	/**
	 * Base push for a hit at full falloff; it is scaled down by falloff and by the target's
	 * explosion knockback resistance.
	 */
	private static final double KNOCKBACK = 0.9;
	private static final double FX_RANGE = 96;

	/**
	 * Detonates a meteor blast.
	 * @param meteor the meteor itself, used as the direct damage source
	 * @param owner the entity behind the meteor, may be null
	 * @param struck the entity hit directly; a direct hit is never shielded
	 */
	public static void explode(ServerLevel level, Entity meteor, @Nullable Entity owner, Vec3 at,
			@Nullable Entity struck, float damage, double radius) {
		DamageSource source = ModDamage.source(level, ModDamage.METEOR, meteor, owner);
		Explosion explosion = new Explosion(level, meteor, source, null,
				at.x, at.y, at.z, (float) radius, false, Explosion.BlockInteraction.KEEP,
				ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);

		// only entities the owner may harm, never the owner's own summons
		List<Entity> caught = level.getEntities(meteor,
				new AABB(at, at).inflate(radius + 1),
				entity -> entity instanceof LivingEntity living
						&& Frost.canHarm(living, owner)
						&& !(owner instanceof LivingEntity caster
								&& Summons.isSummonedBy(living, caster)));
		// lets other listeners adjust the list of affected entities
		EventHooks.onExplosionDetonate(level, explosion, caught, radius * 2.0);

		// Strongest falloff among entities actually hurt; it stays 0 when nothing was hurt, so the
		// caster's confirmation is skipped.
		float bestHit = 0;
		for (Entity entity : caught) {
			LivingEntity living = (LivingEntity) entity;
			boolean direct = living == struck;
			// the struck entity counts as being at the centre of the blast
			double distance = direct ? 0 : distanceTo(at, living.getBoundingBox());
			// The box query is inflated by radius + 1 only to catch edge cases; this check is the
			// real limit and keeps closeness from going negative.
			if (distance >= radius)
				continue;
			// Example: radius 4 and distance 2 give closeness 0.5, so falloff is 0.25 in full
			// view, and 10 damage becomes 2.5.
			double closeness = 1 - distance / radius;
			// cover reduces the splash; a direct hit ignores it
			float falloff = (float) (closeness * closeness * (direct ? 1.0 : Explosion.getSeenPercent(at, living)));
			// Grazing hits are dropped; in full view that means closeness below about 0.224.
			if (falloff < 0.05f)
				continue;
			// Knockback and effects follow only when hurt returns true, so a hit that deals no
			// damage pushes nothing.
			if (living.hurt(source, damage * falloff)) {
				// push away from the blast centre, always with some upward lift
				Vec3 away = living.position().add(0, living.getBbHeight() * 0.5, 0).subtract(at);
				// Normalizing a near-zero vector is meaningless, so a target centred on the blast
				// is pushed straight up.
				away = away.lengthSqr() < 1e-4 ? new Vec3(0, 1, 0) : away.normalize();
				// A resistance of 1 gives no push at all.
				double push = BlastWardEffect.dampenKnockback(living, KNOCKBACK * falloff * (1 - living.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)));
				living.setDeltaMovement(living.getDeltaMovement().add(
						away.x * push, Math.max(away.y, 0.3) * push * 0.6, away.z * push));
				// makes the server send the changed motion to the client
				living.hurtMarked = true;
				// hit players get their own impact effect
				if (living instanceof ServerPlayer victim)
					PacketDistributor.sendToPlayer(victim, new FxPacket(FxPacket.Kind.METEOR_IMPACT, at, falloff));
				bestHit = Math.max(bestHit, falloff);
			}
		}

		// everyone nearby sees the blast
		PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, FX_RANGE,
				new FxPacket(FxPacket.Kind.METEOR_BLAST, at, (float) radius));
		// a solid hit gets a confirmation effect for the caster
		if (bestHit > 0.3f && owner instanceof ServerPlayer caster)
			PacketDistributor.sendToPlayer(caster, new FxPacket(FxPacket.Kind.METEOR_HIT, at, bestHit));
		float pitch = 0.85f + level.random.nextFloat() * 0.25f;
		Sounds.play(level, at, SoundEvents.GENERIC_EXPLODE.value(), 2.0f, pitch);
		Sounds.play(level, at, SoundEvents.FIRECHARGE_USE, 1.4f, 0.55f); // the seared whoosh, not the thud
		Sounds.play(level, at, SoundEvents.BASALT_BREAK, 1.6f, 0.5f); // grinding stone under the thunder
		Sounds.play(level, at, SoundEvents.LAVA_POP, 1.2f, 0.7f + level.random.nextFloat() * 0.3f); // the crust tearing open
	}

	/** Distance to the box's surface, not its center or a ray to the origin. */
	private static double distanceTo(Vec3 point, AABB box) {
		// Clamping the point into the box gives the box's nearest point; a point inside the box
		// yields distance 0.
		double x = Mth.clamp(point.x, box.minX, box.maxX);
		double y = Mth.clamp(point.y, box.minY, box.maxY);
		double z = Mth.clamp(point.z, box.minZ, box.maxZ);
		return point.distanceTo(new Vec3(x, y, z));
	}
}
