/*
 * A summoned wolf fights for its owner for a limited number of ticks, then disappears in a burst
 * of fire. summon sets the owner and lifetime and adds the hound to the world. Each server AI step
 * counts the lifetime down and calls vanish once the owner is missing, dead or in another level.
 * The same step drops dead or non-hostile targets and, every RETARGET_TICKS, searches around the
 * owner for a new one. Bites set targets on fire. hurt and isAlliedTo treat the owner, and
 * anything else summoned by that owner, as friends.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.network.FxPacket;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A summoned hellfire wolf.
 *
 * <p>It reuses the vanilla {@link Wolf} body with its own goals: it follows its owner, picks
 * targets around the owner itself, sets bitten targets on fire and vanishes when its lifetime
 * runs out or its owner is gone.</p>
 */
public class HellhoundEntity extends Wolf implements Summons.Owned {

    /**
     * Radius around the owner's position, not the hound's, that is passed to Summons.findTarget
     * when picking a new target.
     */
    private static final double GUARD_RADIUS = 16.0;
    /**
     * Ticks between target searches; 10 ticks is half a second.
     */
    private static final int RETARGET_TICKS = 10;
    /**
     * Seconds of burning given to each target a bite damages.
     */
    private static final int BURN_SECONDS = 5;

    /**
     * Remaining ticks, lowered once per server AI step; summon overwrites this default of 600 (30
     * seconds).
     */
    private int lifetime = 600;
    /**
     * Countdown to the next target search; starting at 0 makes the first AI step search at once.
     */
    private int retarget;

    public HellhoundEntity(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        // Let it path through fire instead of avoiding it.
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0f);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0f);
    }

    /**
     * Starts from the vanilla wolf attributes and replaces health, speed, damage, armour,
     * knockback resistance and follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Wolf.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Factory: spawns a hellhound owned by {@code owner} at {@code pos}. */
    public static HellhoundEntity summon(ServerLevel level, ServerPlayer owner, Vec3 pos, int lifetime) {
        HellhoundEntity hound = new HellhoundEntity(ModEntities.HELLHOUND.get(), level);
        // Only the UUID is stored; getOwner resolves it to a player each time it is called.
        hound.setOwnerUUID(owner.getUUID());
        // In ticks; a value of 1 or less makes the hound vanish on its first AI step, because the
        // pre-decrement reaches 0 at once.
        hound.lifetime = lifetime;
        // Yaw is the owner's yaw plus an offset in [-30, 30) degrees: a random float of 0.9 gives
        // (0.4) × 60 = +24 degrees.
        hound.moveTo(pos.x, pos.y, pos.z, owner.getYRot() + (level.random.nextFloat() - 0.5f) * 60f, 0f);
        // Matching the head to the body keeps the head from turning on its own just after
        // spawning.
        hound.setYHeadRot(hound.getYRot());
        level.addFreshEntity(hound);
        return hound;
    }

    @Override
    @Nullable
    public UUID summonerId() {
        // Other summons compare this UUID with their own owner's to recognise a sibling; it is
        // null when no owner is set.
        return getOwnerUUID();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Melee at 3 outranks following at 4, so the hound chases a target
        // rather than returning to its owner. The follow goal starts beyond 8 blocks and stops
        // within 2.5.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.5f));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.4, true));
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.3, 8.0f, 2.5f));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // no target selector — targets are picked in customServerAiStep instead
    }

    @Override
    protected void customServerAiStep() {
        // Vanilla server AI runs first; the checks below then decide whether the hound lives on.
        super.customServerAiStep();
        LivingEntity owner = getOwner();
        // Short-circuiting means lifetime is only lowered while the owner is valid. A change of
        // dimension counts as a lost owner.
        if (owner == null || !owner.isAlive() || owner.level() != level() || --lifetime <= 0) {
            vanish();
            return;
        }
        LivingEntity target = getTarget();
        // Resetting retarget to 0 makes the countdown below reach -1, so a replacement is searched
        // for in this same step.
        if (target != null && (!target.isAlive() || !Summons.isFoe(owner, target))) {
            target = null;
            setTarget(null);
            retarget = 0;
        }
        if (--retarget <= 0) {
            retarget = RETARGET_TICKS;
            // retarget when idle, or when the owner's latest attacker is a foe other than the current target
            LivingEntity lastHurt = owner.getLastHurtByMob();
            // For example, while biting one zombie, a skeleton hits the owner: lastHurt is the
            // skeleton, differs from the target and is a foe, so a search runs. The result comes
            // from Summons.findTarget and need not be the skeleton.
            if (target == null || (lastHurt != null && lastHurt != target && Summons.isFoe(owner, lastHurt))) {
                setTarget(Summons.findTarget(owner, owner.position(), GUARD_RADIUS, null));
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // credit the bite to the owning player
        if (target instanceof LivingEntity le && getOwner() instanceof Player op) {
            // Recording the player as the attacker makes the bite count as the player's hit.
            le.setLastHurtByPlayer(op);
        }
        DamageSource src = ModDamage.source(level(), ModDamage.HELLHOUND, this, this);
        // Damage is the ATTACK_DAMAGE attribute, 6 from createAttributes unless modified.
        boolean hit = target.hurt(src, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) {
            // Enchantment post-attack effects need a ServerLevel, so they run only on the server.
            if (level() instanceof ServerLevel sl) EnchantmentHelper.doPostAttackEffects(sl, target, src);
            // Fire, particles and sound follow only when hurt reported that damage landed.
            target.igniteForSeconds(BURN_SECONDS);
            if (level() instanceof ServerLevel sl) {
                // Bursts are centred at the target's mid-height.
                Vec3 hitPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
                sl.sendParticles(ParticleTypes.FLAME, hitPos.x, hitPos.y, hitPos.z,
                        14, 0.25, 0.3, 0.25, 0.06);
                sl.sendParticles(ParticleTypes.LAVA, hitPos.x, hitPos.y, hitPos.z,
                        2, 0.2, 0.2, 0.2, 0.0);
            }
            // Pitch falls between 1.2 and 1.5.
            this.playSound(SoundEvents.FIRECHARGE_USE, 0.5f, 1.2f + this.random.nextFloat() * 0.3f);
        }
        return hit;
    }

    // client-side fire particles
    @Override
    public void tick() {
        super.tick();
        // Everything below is visual, so the server returns right after the vanilla tick.
        if (!level().isClientSide) return;
        // One tick in four on average.
        if (random.nextInt(4) == 0) {
            level().addParticle(ParticleTypes.FLAME,
                    getRandomX(0.6), getRandomY(), getRandomZ(0.6),
                    0, 0.02, 0);
        }
        // trail of fire under paws while moving on the ground
        if (getDeltaMovement().horizontalDistanceSqr() > 0.01 && onGround() && random.nextBoolean()) {
            // Runs only on the ground, at a squared horizontal speed above 0.01 (over 0.1 blocks
            // per tick), and only half the time.
            level().addParticle(ParticleTypes.FLAME,
                    getRandomX(0.5), getY() + 0.05, getRandomZ(0.5),
                    0, 0.01, 0);
        }
        // fire burst when airborne (leap attacks)
        if (!onGround() && getDeltaMovement().lengthSqr() > 0.1) {
            // Runs in the air at a squared speed above 0.1 (about 0.32 blocks per tick), with
            // three flames each tick.
            for (int i = 0; i < 3; i++) {
                level().addParticle(ParticleTypes.FLAME,
                        getRandomX(0.5), getRandomY(), getRandomZ(0.5),
                        0, 0, 0);
            }
        }
        // occasional smoke wisp above the body
        if (random.nextInt(12) == 0) {
            // About one tick in twelve.
            level().addParticle(ParticleTypes.LARGE_SMOKE,
                    getRandomX(0.5), getY() + getBbHeight(), getRandomZ(0.5),
                    0, 0.03, 0);
        }
    }

    /** Despawn with a fire burst — used for lifetime expiry, a missing owner, or death. */
    public void vanish() {
        // The isRemoved check stops the effects from playing twice if vanish is called again. On
        // the client only discard runs.
        if (level() instanceof ServerLevel sl && !isRemoved()) {
            Vec3 c = position().add(0, getBbHeight() * 0.5, 0);
            sl.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 40, 0.3, 0.3, 0.3, 0.18);
            sl.sendParticles(ParticleTypes.LAVA, c.x, c.y, c.z, 6, 0.3, 0.3, 0.3, 0.0);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y, c.z, 12, 0.3, 0.4, 0.3, 0.05);
            // Tracking players also get an FxPacket of the FIREBALL kind at the burst centre.
            PacketDistributor.sendToPlayersTrackingEntity(this, new FxPacket(FxPacket.Kind.FIREBALL, c, 1f));
            Sounds.play(sl, c, SoundEvents.FIRECHARGE_USE, 1f, 0.6f);
            Sounds.play(sl, c, SoundEvents.BLAZE_SHOOT, 0.8f, 0.5f);
        }
        discard();
    }

    @Override
    protected void tickDeath() {
        // skip the death animation entirely and vanish right away
        if (!level().isClientSide) vanish();
    }

    @Override
    public void die(DamageSource source) {
        // Clearing the owner first means lookups of the owner during super.die find none. getName
        // also falls back to the plain name.
        this.setOwnerUUID(null);
        super.die(source);
    }

    /**
     * Always shows the burning overlay, even when the hound is not on fire.
     */
    @Override public boolean displayFireAnimation() { return true; }
    /**
     * Always reports itself as angry, so it has the angry wolf look.
     */
    @Override public boolean isAngry() { return true; }
    /** Vanilla's angry wolves use the remainingPersistentAngerTime path — we override with no-op. */
    @Override public void updatePersistentAnger(ServerLevel level, boolean maybeAngry) { }
    /**
     * Its idle sound is always a growl.
     */
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WOLF_GROWL; }
    /**
     * Pitch falls between 0.55 and 0.70.
     */
    @Override public float getVoicePitch() { return 0.55f + this.random.nextFloat() * 0.15f; }

    // ------------------------------------------------------------------ loyalty —— block friendly fire

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose causing entity is the owner, or another summon of that owner, is refused
        // with false. Sources with no entity, such as lava, still apply.
        Entity attacker = source.getEntity();
        java.util.UUID owner = getOwnerUUID();
        if (attacker != null && owner != null && (owner.equals(attacker.getUUID())
                || (attacker instanceof Summons.Owned so && owner.equals(so.summonerId())))) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // A hound counts as allied to its owner, to the owner's other summons, to anything the
        // owner is allied to, and then to whatever vanilla allows.
        java.util.UUID owner = getOwnerUUID();
        if (owner != null && (owner.equals(other.getUUID())
                || (other instanceof Summons.Owned so && owner.equals(so.summonerId())))) {
            return true;
        }
        LivingEntity ml = getOwner();
        if (ml != null && ml.isAlliedTo(other)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    public Component getName() {
        // name the hound after its owner unless it has a custom name
        LivingEntity owner = getOwner();
        if (!this.hasCustomName() && owner != null) {
            // Rebuilt on every call, so the name falls back as soon as the owner can't be
            // resolved.
            return Component.translatable("entity.jalnovel.hellhound.owned", owner.getName());
        }
        return super.getName();
    }

    // ------------------------------------------------------------------ identity details

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // hellhounds aren't pet-able; suppress vanilla's tame/feed interaction
        return InteractionResult.PASS;
    }

    /**
     * Rejecting all food also blocks vanilla feeding and healing.
     */
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    @Nullable
    public Wolf getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    /**
     * Never leashed, drops no loot, gives no experience and is not despawned by distance.
     */
    @Override public boolean canBeLeashed() { return false; }
    @Override protected boolean shouldDropLoot() { return false; }
    @Override protected int getBaseExperienceReward() { return 0; }
    @Override public boolean removeWhenFarAway(double dist) { return false; }
    /**
     * Never written to save data, so a hound in an unloaded or saved chunk is simply gone.
     */
    @Override public boolean shouldBeSaved() { return false; }

    /**
     * Nothing is persisted; lifetime and retarget exist only in memory.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { }
    @Override public void readAdditionalSaveData(CompoundTag tag) { }
}
