/*
 * Runs a summoned bee that exists only while its owner is alive in the same level and its tick
 * budget lasts, and removes itself otherwise. Vanilla goals are stripped, so each server AI step
 * drops stale targets, re-picks one every 10 to 14 ticks, and steers by setting a wanted position
 * on the move control. The bee dives at the target's upper body when its sting is ready, circles
 * the target while cooling down, and orbits the owner when it has no target. The hurt and
 * isAlliedTo overrides both compare the stored owner UUID with the other entity or its summoner.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Summoned guard bee. Orbits its owner and stings nearby foes; the owner and the owner's other summons cannot hurt it. */
public class MonarchBeeEntity extends Bee implements Summons.Owned {

    /**
     * Search radius around the owner passed to Summons.foesAround when picking a target.
     */
    private static final double GUARD_RADIUS = 18.0;
    /**
     * Base retarget delay; a random 0 to 4 is added, giving 10 to 14 ticks.
     */
    private static final int RETARGET_TICKS = 10;
    /**
     * A target is drawn from at most the first four entries of the foes list: with 7 foes the
     * index is 0 to 3, with 2 foes it is 0 or 1.
     */
    private static final int SPREAD = 4;
    private static final Vector3f GOLD = new Vector3f(1.0f, 0.82f, 0.25f);

    /**
     * Set only by summon; while it stays null, the next server AI step vanishes the bee.
     */
    @Nullable private UUID ownerId;
    /**
     * Defaults to 1200 ticks, is overwritten by summon, and counts down once per server AI step.
     */
    private int lifetime = 20 * 60;
    /**
     * While above zero the bee circles its target instead of diving at it.
     */
    private int stingCooldown;
    /**
     * Starts at zero, so the first AI step picks a target at once.
     */
    private int retarget;
    /**
     * A random angle offset per bee, so several bees orbit and bob out of step.
     */
    private final float phase = random.nextFloat() * (float) (Math.PI * 2);

    public MonarchBeeEntity(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Bee.createAttributes().add(Attributes.FLYING_SPEED, 0.9).add(Attributes.MAX_HEALTH, 10.0);
    }

    public static MonarchBeeEntity summon(ServerLevel level, ServerPlayer owner, Vec3 at, Vec3 velocity, int lifetime) {
        MonarchBeeEntity bee = new MonarchBeeEntity(ModEntities.MONARCH_BEE.get(), level);
        bee.ownerId = owner.getUUID();
        bee.lifetime = lifetime;
        bee.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0f, 0.0f);
        bee.setDeltaMovement(velocity);
        // Starts the bee angry; updatePersistentAnger keeps resetting this to 40.
        bee.setRemainingPersistentAngerTime(40);
        level.addFreshEntity(bee);
        return bee;
    }

    @Override
    @Nullable
    public UUID summonerId() {
        return ownerId;
    }

    @Nullable
    private Player owner() {
        // The UUID lookup only covers the bee's current level, so an owner who is elsewhere
        // resolves to null and the bee vanishes.
        return ownerId == null ? null : level().getPlayerByUUID(ownerId);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Clearing every goal leaves movement and targeting wholly to customServerAiStep.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        Player owner = owner();
        // Because of short-circuiting, lifetime is only decremented once the owner checks pass.
        if (owner == null || !owner.isAlive() || owner.level() != level() || --lifetime <= 0) {
            vanish();
            return;
        }
        if (stingCooldown > 0) stingCooldown--;

        LivingEntity target = getTarget();
        // Drops a target that is dead, is no longer a foe, or is more than 26 blocks from the
        // owner; retarget is zeroed so the check below re-picks in the same step.
        if (target != null && (!target.isAlive() || !Summons.isFoe(owner, target)
                || target.distanceToSqr(owner) > 26 * 26)) {
            setTarget(null);
            target = null;
            retarget = 0;
        }
        if (--retarget <= 0) {
            retarget = RETARGET_TICKS + random.nextInt(5);
            target = pickTarget(owner);
            setTarget(target);
        }

        Vec3 wanted;
        double speed;
        if (target != null) {
            // Aim point at 60 percent of the target's height.
            Vec3 heart = target.position().add(0, target.getBbHeight() * 0.6, 0);
            if (stingCooldown > 0) {
                // The angle advances 0.25 radians per tick; for a target 0.6 wide the radius is
                // 0.3 + 1.6 = 1.9, bobbing 0.1 to 1.1 above the aim point.
                double a = tickCount * 0.25 + phase;
                double r = target.getBbWidth() * 0.5 + 1.6;
                wanted = heart.add(Math.cos(a) * r, 0.6 + Math.sin(tickCount * 0.3 + phase) * 0.5, Math.sin(a) * r);
                speed = 1.2;
            } else {
                wanted = heart;
                speed = 1.7;
                // For a target 0.6 wide, reach is 1.2, so the bee's centre must be within 1.44
                // squared of the aim point to sting.
                double reach = target.getBbWidth() * 0.5 + 0.9;
                if (position().add(0, getBbHeight() * 0.5, 0).distanceToSqr(heart) < reach * reach) {
                    sting(target, owner);
                }
            }
        } else {
            double a = tickCount * 0.06 + phase;
            // The ring radius is 2.2 to 3.8 depending on entity id; id 13 gives 2.2 + 3 × 0.4 =
            // 3.4.
            double r = 2.2 + (getId() % 5) * 0.4;
            wanted = owner.position().add(Math.cos(a) * r, 1.6 + Math.sin(tickCount * 0.09 + phase) * 0.6,
                    Math.sin(a) * r);
            // Moves faster when more than 8 blocks (64 squared) from its orbit point.
            speed = distanceToSqr(wanted) > 64 ? 1.6 : 1.0;
        }
        getMoveControl().setWantedPosition(wanted.x, wanted.y, wanted.z, speed);

        // Beyond 48 blocks the bee jumps to 2 blocks above the owner instead of flying back.
        if (distanceToSqr(owner) > 48 * 48) {
            teleportTo(owner.getX(), owner.getY() + 2, owner.getZ());
        }
    }

    @Nullable
    private LivingEntity pickTarget(Player owner) {
        // The owner's last attacker is chosen two times in three if it is a foe within 18 blocks;
        // otherwise a nearby foe is drawn.
        LivingEntity attacker = owner.getLastHurtByMob();
        if (attacker != null && attacker.distanceToSqr(owner) <= 18 * 18
                && Summons.isFoe(owner, attacker) && random.nextInt(3) > 0) {
            return attacker;
        }
        List<LivingEntity> foes = Summons.foesAround(owner, GUARD_RADIUS);
        return foes.isEmpty() ? null : foes.get(random.nextInt(Math.min(SPREAD, foes.size())));
    }

    private void sting(LivingEntity target, Player owner) {
        // The cooldown of 20 to 39 ticks is set before the hit, so even a refused sting sends the
        // bee back to circling.
        stingCooldown = 20 + random.nextInt(20);
        // Credits the hit to the owner as the player responsible.
        target.setLastHurtByPlayer(owner);
        // If the damage is refused, no stinger, poison or sound follows.
        if (!target.hurt(ModDamage.source(level(), ModDamage.MONARCH_STING, this, this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) return;
        target.setStingerCount(target.getStingerCount() + 1);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
        playSound(SoundEvents.BEE_STING, 1.0f, 1.0f);
    }

    public void vanish() {
        // Particles and sound only play on the server and only once; discard runs in every case.
        if (level() instanceof ServerLevel sl && !isRemoved()) {
            Vec3 at = position().add(0, getBbHeight() * 0.5, 0);
            sl.sendParticles(ParticleTypes.CHERRY_LEAVES, at.x, at.y, at.z, 5, 0.2, 0.2, 0.2, 0.02);
            sl.sendParticles(new DustParticleOptions(GOLD, 0.9f), at.x, at.y, at.z, 5, 0.2, 0.2, 0.2, 0);
            if (random.nextInt(3) == 0) {
                Sounds.play(sl, at, SoundEvents.PINK_PETALS_BREAK, 0.6f, 1.2f + random.nextFloat() * 0.3f);
            }
        }
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        // Client-side gold trail, drawn on about one tick in three.
        if (level().isClientSide && random.nextInt(3) == 0) {
            level().addParticle(new DustParticleOptions(GOLD, 0.5f), getX(), getY() + getBbHeight() * 0.5,
                    getZ(), 0, 0, 0);
        }
    }

    @Override
    public void updatePersistentAnger(ServerLevel level, boolean byPlayer) {
        // Keeps anger topped up at 40 ticks instead of letting it run out.
        setRemainingPersistentAngerTime(40);
    }

    /**
     * Refuses damage from the owner or from any Summons.Owned entity that shares the same
     * summoner.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        var attacker = source.getEntity();
        if (attacker != null && ownerId != null && (ownerId.equals(attacker.getUUID())
                || (attacker instanceof Summons.Owned o && ownerId.equals(o.summonerId())))) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Treats the owner, the owner's other summons, and anything allied to the owner as allies.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (ownerId != null && (ownerId.equals(other.getUUID())
                || (other instanceof Summons.Owned o && ownerId.equals(o.summonerId())))) {
            return true;
        }
        Player owner = owner();
        return (owner != null && owner.isAlliedTo(other)) || super.isAlliedTo(other);
    }

    /**
     * Without a custom name, shows a translated name that includes the owner's name.
     */
    @Override
    public Component getName() {
        Player owner = owner();
        if (!hasCustomName() && owner != null) {
            return Component.translatable("entity.jalnovel.monarch_bee.owned", owner.getName());
        }
        return super.getName();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public Bee getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    protected int getBaseExperienceReward() {
        return 0;
    }

    /**
     * Distance never despawns the bee; its owner and lifetime checks end it instead.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * The bee is never written to disk, so the save hooks below have nothing to store.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
    }
}
