/*
 * A hostile mob that copies a player and fights for them. snapshot turns a ServerPlayer into a tag
 * that holds hand and armor items under the keys Mob uses for equipment and handedness, plus the
 * victim keys declared here. readAdditionalSaveData reads that tag: it sets the synced victim
 * UUID, the name, the base max health and the effects, then picks the attack goal. On the server
 * the attack goal tracks the main-hand item, through setItemSlot and after loading, and tick
 * discards the mob once ShadowArmy reports no owner.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.sovereign.ShadowArmy;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A copy of a player, built from a snapshot of their gear, base max health and non-harmful
 * effects. It fights with whatever it holds in its main hand and dissolves once it has no owner.
 */
public class ShadowPlayerEntity extends Monster implements CrossbowAttackMob {
    /**
     * Synced so that victimId works on the client as well as the server. It starts empty, as set
     * in defineSynchedData.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_VICTIM =
        SynchedEntityData.defineId(ShadowPlayerEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** The copied player's UUID. Absent for a shadow that was not made from a snapshot. */
    private static final String VICTIM_ID = "VictimId";
    /**
     * These keys are shared by snapshot, addAdditionalSaveData and readAdditionalSaveData.
     */
    private static final String VICTIM_NAME = "VictimName";
    /**
     * addAdditionalSaveData writes neither this key nor VICTIM_EFFECTS, so those two only take
     * effect when the loaded tag carries them, as a snapshot tag does.
     */
    private static final String VICTIM_MAX_HEALTH = "VictimMaxHealth";
    private static final String VICTIM_EFFECTS = "VictimEffects";

    /** Multiplier on the base damage of arrows a shadow fires from a bow. */
    private static final double FULL_DRAW_DAMAGE = 1.875;
    /**
     * Compared squared, plus the target's width. For a 0.6-wide target the limit is 4.84 + 0.6 =
     * 5.44, about 2.33 blocks.
     */
    private static final double MELEE_REACH = 2.2;

    /**
     * Moves at speed 1.0, fires at most every 20 ticks, and engages within 15 blocks.
     */
    private final RangedBowAttackGoal<ShadowPlayerEntity> bowGoal =
        new RangedBowAttackGoal<>(this, 1.0, 20, 15.0f);
    private final RangedCrossbowAttackGoal<ShadowPlayerEntity> crossbowGoal =
        new RangedCrossbowAttackGoal<>(this, 1.0, 8.0f);
    /**
     * The three goals are kept as fields so reassessWeaponGoal can remove these exact instances
     * before adding one back.
     */
    private final MeleeAttackGoal meleeGoal = new WeaponMeleeGoal(this);

    private String victimName = "";

    public ShadowPlayerEntity(EntityType<? extends ShadowPlayerEntity> type, Level level) {
        super(type, level);
        // Runs after the field initializers, so all three goal fields are set by this point.
        reassessWeaponGoal();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            // Max health is overwritten from the victim's snapshot when one is loaded.
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.33)
            .add(Attributes.ATTACK_DAMAGE, 1.0)
            // An attack speed of 4 is four swings a second bare-handed, like a player's fist.
            .add(Attributes.ATTACK_SPEED, 4.0)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Capture a victim as they stand: hand and armor items, handedness, identity, base max health
     * (not the derived value, so temporary buffs are not baked in) and non-harmful effects.
     */
    public static CompoundTag snapshot(ServerPlayer victim) {
        CompoundTag tag = new CompoundTag();
        ListTag hands = new ListTag();
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Skips every slot that is neither a hand slot nor a humanoid armor slot. Each list
            // follows EquipmentSlot's enum order.
            if (slot.getType() != EquipmentSlot.Type.HAND && slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            (slot.getType() == EquipmentSlot.Type.HAND ? hands : armor)
                .add(victim.getItemBySlot(slot).saveOptional(victim.registryAccess()));
        }
        tag.put("HandItems", hands);
        tag.put("ArmorItems", armor);
        tag.putBoolean("LeftHanded", victim.getMainArm() == HumanoidArm.LEFT);
        tag.putUUID(VICTIM_ID, victim.getUUID());
        tag.putString(VICTIM_NAME, victim.getGameProfile().getName());
        // Uses the base value rather than getMaxHealth, so attribute modifiers active at capture
        // time are left out.
        tag.putDouble(VICTIM_MAX_HEALTH, victim.getAttributeBaseValue(Attributes.MAX_HEALTH));
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : victim.getActiveEffects()) {
            // Only non-harmful effects, copied as infinite, ambient and hidden.
            if (effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
                // A duration of -1 means infinite. The three flags make the effect ambient, with
                // no particles and no icon.
                effects.add(new MobEffectInstance(effect.getEffect(), -1, effect.getAmplifier(), true, false, false).save());
            }
        }
        tag.put(VICTIM_EFFECTS, effects);
        return tag;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VICTIM, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        // The attack goal is added separately by reassessWeaponGoal.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /**
     * The attack goal follows the main-hand weapon: a crossbow or bow makes it shoot, anything
     * else makes it fight in melee.
     */
    private void reassessWeaponGoal() {
        // Goals are only managed on the server; on the client this returns without touching them.
        if (level() == null || level().isClientSide) return;
        // All three goals are removed first, so at most one attack goal is registered at priority
        // 2.
        goalSelector.removeGoal(meleeGoal);
        goalSelector.removeGoal(bowGoal);
        goalSelector.removeGoal(crossbowGoal);
        ItemStack weapon = getMainHandItem();
        if (weapon.getItem() instanceof CrossbowItem) {
            goalSelector.addGoal(2, crossbowGoal);
        } else if (weapon.getItem() instanceof BowItem) {
            goalSelector.addGoal(2, bowGoal);
        } else {
            goalSelector.addGoal(2, meleeGoal);
        }
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        // Only a main-hand change affects the goal; off-hand and armor changes leave it as it is.
        if (slot == EquipmentSlot.MAINHAND) {
            reassessWeaponGoal();
        }
    }

    @Nullable
    public UUID victimId() {
        // Returns null for a shadow loaded without a victim UUID.
        return entityData.get(DATA_VICTIM).orElse(null);
    }

    public Component victimName() {
        return Component.literal(victimName);
    }

    @Override
    public void tick() {
        super.tick();
        // The owner check waits until tickCount exceeds 1. Since super.tick has already advanced
        // the counter, the first tick is exempt.
        if (!level().isClientSide && !isRemoved() && tickCount > 1 && ShadowArmy.ownerOf(this) == null) {
            // No owner in the shadow army: the shadow dissolves.
            discard();
        }
    }

    // ---- ranged weapons ----

    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        return weapon instanceof BowItem || weapon instanceof CrossbowItem;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        ItemStack weapon = getMainHandItem();
        if (weapon.getItem() instanceof CrossbowItem) {
            // Crossbows go through CrossbowAttackMob's shot at velocity 1.6 and skip the arrow
            // setup below.
            performCrossbowAttack(this, 1.6f);
            return;
        }
        ItemStack ammo = getProjectile(weapon);
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, ammo, power, weapon);
        if (weapon.getItem() instanceof BowItem bow) {
            // Lets the bow item replace or adjust the arrow built from the ammo.
            arrow = bow.customArrow(arrow, ammo, weapon);
        }
        // For example, a base damage of 2.0 becomes 3.75.
        arrow.setBaseDamage(arrow.getBaseDamage() * FULL_DRAW_DAMAGE);
        // Only a full-power draw (power 1.0 or more) makes a critical arrow.
        arrow.setCritArrow(power >= 1.0f);
        double dx = target.getX() - getX();
        // Aims at one third of the target's height, measured from the arrow's own spawn height.
        double dy = target.getY(1.0 / 3.0) - arrow.getY();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Adding 0.2 of the horizontal distance to dy lifts the aim to allow for arc. Inaccuracy
        // is 14 minus 4 per difficulty id: 14 on peaceful, 10 on easy, 6 on normal and 2 on hard.
        arrow.shoot(dx, dy + horizontal * 0.2, dz, 1.6f, 14 - level().getDifficulty().getId() * 4);
        // The pitch ranges from 1/1.6 + 0.5 = 1.125 up to 1/1.2 + 0.5 ≈ 1.33.
        playSound(SoundEvents.ARROW_SHOOT, 1.0f, 1.0f / (getRandom().nextFloat() * 0.4f + 1.2f) + 0.5f);
        level().addFreshEntity(arrow);
    }

    @Override
    public void setChargingCrossbow(boolean charging) {
        // No charging state is tracked.
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Resets the mob's idle counter whenever a crossbow shot is made.
        this.noActionTime = 0;
    }

    /** Melee that swings at a rate derived from the mob's attack speed attribute. */
    private static final class WeaponMeleeGoal extends MeleeAttackGoal {
        /**
         * The game time of the earliest next swing. It starts at 0, so the first swing in reach is
         * never delayed.
         */
        private long nextSwing;

        WeaponMeleeGoal(ShadowPlayerEntity shadow) {
            // Chases at 1.2 times speed and keeps following even without sight of the target.
            super(shadow, 1.2, true);
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            long now = mob.level().getGameTime();
            // Returns when the target is out of reach or the swing is still cooling down;
            // otherwise it swings and hits.
            if (mob.distanceToSqr(target) > MELEE_REACH * MELEE_REACH + target.getBbWidth() || now < nextSwing) {
                return;
            }
            // The cooldown is ceil(20 / attack speed) ticks, clamped to 5..40. At the default 4.0
            // that is 5 ticks; at 1.6 it is 12.5, rounded up to 13. The 0.1 floor avoids dividing
            // by zero, and at 0.1 the raw 200 is clamped to 40.
            nextSwing = now + Mth.clamp(Mth.ceil(20.0 / Math.max(0.1, mob.getAttributeValue(Attributes.ATTACK_SPEED))), 5, 40);
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(target);
        }
    }

    // ---- player sounds, no despawning ----

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        // The mob never despawns from distance; tick's owner check is what removes it.
        return false;
    }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID victim = victimId();
        // The UUID is written only when present, so a shadow without a victim saves no VictimId.
        if (victim != null) tag.putUUID(VICTIM_ID, victim);
        tag.putString(VICTIM_NAME, victimName);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // When the key is absent, the synced value is left as it is.
        if (tag.hasUUID(VICTIM_ID)) {
            entityData.set(DATA_VICTIM, Optional.of(tag.getUUID(VICTIM_ID)));
        }
        // A missing name reads back as the empty string.
        victimName = tag.getString(VICTIM_NAME);
        // 99 matches any numeric tag type. Values below 1.0 are raised to 1.0.
        if (tag.contains(VICTIM_MAX_HEALTH, 99)) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(Math.max(1.0, tag.getDouble(VICTIM_MAX_HEALTH)));
        }
        // 10 is the compound tag type, so entries of any other type are not read.
        ListTag effects = tag.getList(VICTIM_EFFECTS, 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
            // Entries that MobEffectInstance.load cannot parse come back null and are skipped.
            if (effect != null) addEffect(effect);
        }
        // Called after super has loaded the hand items, so the goal matches the restored main-hand
        // weapon.
        reassessWeaponGoal();
    }
}
