/*
 * A stationary living entity that stands for a seal's core. It takes damage like any living entity
 * and mirrors its health onto a boss bar that is shown to each player tracking it. When it dies,
 * it reports its stored seal id to SealPrison.coreBroken. On the server, each tick zeroes its
 * motion and refreshes the bar. Every CHECK_TICKS ticks it looks the seal up in SealVault and
 * discards itself if the id is null or no seal matches. The client only draws particles scaled by
 * strain, and the seal id is saved under "Seal" so the binding survives a reload.
 */
package com.jalnovel.entity;

import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.seal.SealPrison;
import com.jalnovel.seal.SealVault;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The core of a seal: a stationary, inert living entity whose health is shown
 * on a boss bar. Breaking it reports the seal as broken to {@link SealPrison};
 * it discards itself once its seal no longer exists.
 */
public class SealCoreEntity extends LivingEntity {

    /** Interval, in ticks, between checks that the bound seal still exists. */
    private static final int CHECK_TICKS = 20;

    /** Boss bar: progress tracks the shell's health (full shell = full bar). */
    private final ServerBossEvent bar = new ServerBossEvent(
            Component.empty(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Id of the seal this core belongs to. A core built through the registry constructor has none
     * until readAdditionalSaveData fills it, and a null id makes the next periodic check discard
     * the core.
     */
    @Nullable
    private UUID sealId;

    /**
     * Used for registry spawning and loading. Gravity is turned off so the shell hangs where it is
     * placed, and the bar starts with the entity's display name.
     */
    public SealCoreEntity(EntityType<? extends SealCoreEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.bar.setName(this.getDisplayName());
    }

    /**
     * The given health becomes both max and current health, floored at 1. For example, health 40
     * gives a core at 40/40, and a health of 0 or below gives a 1 HP core.
     */
    public SealCoreEntity(ServerLevel level, UUID sealId, Vec3 at, float health, Component name) {
        this(ModEntities.SEAL_CORE.get(), level);
        this.sealId = sealId;
        this.moveTo(at.x, at.y, at.z, 0f, 0f);
        AttributeInstance max = this.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) {
            max.setBaseValue(Math.max(1f, health));
        }
        // Set after the base value changes so the core starts full rather than at the old default
        // maximum.
        this.setHealth(this.getMaxHealth());
        this.setCustomName(name);
        this.bar.setName(name);
    }

    /**
     * 80 is the max health used when no spawn health overrides it. Knockback resistance 1.0
     * cancels knockback fully.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** 0 = untouched, 1 = one blow from breaking the shell. */
    public float strain() {
        // Max(1, max) keeps the division away from zero. For example, 20 health out of 80 gives a
        // strain of 0.75.
        return 1f - this.getHealth() / Math.max(1f, this.getMaxHealth());
    }

    @Override
    public void tick() {
        super.tick();
        // Zeroed every tick, alongside the no-op travel and knockback overrides, so no leftover
        // velocity can drift it.
        this.setDeltaMovement(Vec3.ZERO); // the shell never moves
        if (this.level().isClientSide) {
            clientTick();
            return;
        }
        // Fraction of health left, which is the same as 1 minus strain.
        this.bar.setProgress(this.getHealth() / Math.max(1f, this.getMaxHealth()));
        // Periodically discard the core once its seal no longer exists.
        if (this.tickCount % CHECK_TICKS == 0 && this.isAlive()) {
            // Runs only while alive, so a dying core is left to tickDeath. If the server is
            // unavailable, the check is skipped until the next interval.
            MinecraftServer server = this.getServer();
            if (server != null && (this.sealId == null
                    || SealVault.get(server).seal(this.sealId) == null)) {
                this.discard();
            }
        }
    }

    /**
     * Every accepted blow shows as a surface crack: particles and a chime whose
     * pitch rises with the current {@link #strain}.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // armed is true only when the superclass accepted the damage, so blocked or invulnerable
        // hits produce no crack effects. Strain is read after the damage lands, so the pitch runs
        // from 0.6 to 1.5; a strain of 0.5 gives 1.05.
        boolean armed = super.hurt(source, amount);
        if (armed && this.level() instanceof ServerLevel level) {
            Vec3 c = this.position().add(0, this.getBbHeight() * 0.5, 0);
            level.sendParticles(ParticleTypes.END_ROD, c.x, c.y, c.z,
                    6, 0.2, 0.3, 0.2, 0.08);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, c.x, c.y, c.z,
                    8, 0.3, 0.4, 0.3, 0.3);
            Sounds.play(level, c,
                    SoundEvents.AMETHYST_CLUSTER_HIT, 1f, 0.6f + strain() * 0.9f);
        }
        return armed;
    }

    /**
     * The core dying breaks the seal: play the shatter and report it to
     * {@link SealPrison#coreBroken}.
     */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The superclass death runs first. The shatter sounds and the report happen only on the
        // server, and only when the core is bound to a seal.
        if (this.level() instanceof ServerLevel level && this.sealId != null) {
            Vec3 c = this.position().add(0, this.getBbHeight() * 0.5, 0);
            Sounds.play(level, c, SoundEvents.GLASS_BREAK, 1.5f, 0.5f);
            Sounds.play(level, c,
                    SoundEvents.AMETHYST_CLUSTER_BREAK, 1.5f, 0.5f);
            Sounds.play(level, c,
                    SoundEvents.BEACON_DEACTIVATE, 1.2f, 0.6f);
            Sounds.play(level, c,
                    SoundEvents.LIGHTNING_BOLT_IMPACT, 0.7f, 1.4f);
            Sounds.play(level, c,
                    SoundEvents.END_PORTAL_SPAWN, 0.35f, 1.6f);
            SealPrison.coreBroken(level.getServer(), this.sealId);
        }
    }

    /** Shorten the death animation: the shell is removed after 18 ticks. */
    @Override
    protected void tickDeath() {
        // Replaces the default death handling. deathTime still counts up on the client, which is
        // what triggers the burst at deathTime 1 in clientTick. Only the server discards the core.
        this.deathTime++;
        if (this.deathTime >= 18 && !this.level().isClientSide) {
            this.discard();
        }
    }

    // ---- Client ----

    /** Ambient particles around the shell, more and sparkier as it nears breaking. */
    private void clientTick() {
        // The centre at half the core's height, shared by the ambient and the death effects.
        Vec3 c = this.position().add(0, this.getBbHeight() * 0.5, 0);
        if (this.isAlive()) {
            // Enchant particles drawn into the core; their rate tracks the strain.
            if (this.random.nextFloat() < 0.25f + strain() * 0.6f) {
                // The per-tick chance is 0.25 + 0.6 × strain, so 25% when untouched and 85% near
                // breaking. The particle starts at a Gaussian offset and its velocity points back
                // at the centre.
                Vec3 p = c.add(this.random.nextGaussian() * 1.4,
                        this.random.nextGaussian() * 1.0,
                        this.random.nextGaussian() * 1.4);
                Vec3 pull = c.subtract(p);
                this.level().addParticle(ParticleTypes.ENCHANT,
                        p.x, p.y, p.z, pull.x, pull.y, pull.z);
            }
            // Sparks start only past half strain, with a chance of strain × 0.3; a strain of 0.8
            // gives 24%.
            if (strain() > 0.5f && this.random.nextFloat() < strain() * 0.3f) {
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        c.x, c.y, c.z,
                        this.random.nextGaussian() * 0.3,
                        this.random.nextGaussian() * 0.3,
                        this.random.nextGaussian() * 0.3);
            }
            return;
        }
        // The shatter burst on the first death tick.
        if (this.deathTime == 1) {
            // Fires once, on the first death tick, spawning 60 glass shards and 60 end rods
            // together with a flash.
            BlockParticleOption shards = new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
            for (int i = 0; i < 60; i++) {
                this.level().addParticle(shards, c.x, c.y, c.z,
                        this.random.nextGaussian() * 0.3,
                        this.random.nextGaussian() * 0.3,
                        this.random.nextGaussian() * 0.3);
                this.level().addParticle(ParticleTypes.END_ROD, c.x, c.y, c.z,
                        this.random.nextGaussian() * 0.25,
                        this.random.nextGaussian() * 0.25,
                        this.random.nextGaussian() * 0.25);
            }
            this.level().addParticle(ParticleTypes.FLASH, c.x, c.y, c.z, 0, 0, 0);
            // Wrapped in ClientSide.run, like the other client-only calls in these entities.
            ClientSide.run(() ->
                    () -> CameraShake.from(c, 2.5f, 24.0, 18));
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Bar visibility follows tracking: a player gets the bar when they start seeing the core
        // and loses it when they stop.
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title in step with any rename. getDisplayName is used so the bar still has
        // a title when the name is cleared.
        this.bar.setName(this.getDisplayName());
    }

    // ---- Inert prison shell ----

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.sealId != null) {
            // Omitted when there is no seal. Reading it back then yields null, and the core
            // discards itself on its next check.
            tag.putUUID("Seal", this.sealId);
        }
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.sealId = tag.hasUUID("Seal") ? tag.getUUID("Seal") : null;
        this.bar.setName(this.getDisplayName());
    }

    /**
     * These empty bodies cancel self-movement, knockback and being pushed, so the core stays
     * exactly where it was placed.
     */
    @Override public void travel(Vec3 input) { }          // immovable shell
    @Override public void knockback(double s, double x, double z) { }
    @Override public void push(Entity entity) { }          // nothing can push it away
    @Override protected void pushEntities() { }
    @Override public boolean isPushable() { return false; }
    /**
     * Effects are refused outright, so potions and status effects never apply to the core.
     */
    @Override public boolean canBeAffected(MobEffectInstance effect) { return false; }
    @Override public boolean isAffectedByPotions() { return false; }
    @Override public boolean causeFallDamage(float d, float p, DamageSource s) { return false; }
    /**
     * Breaking a core drops neither loot nor experience.
     */
    @Override protected boolean shouldDropLoot() { return false; }
    @Override public boolean shouldDropExperience() { return false; }
    @Override protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.GLASS_HIT;
    }
    @Override protected SoundEvent getDeathSound() {
        return SoundEvents.GLASS_BREAK;
    }
    /**
     * The core holds no equipment: armour and every slot read as empty, and writes to slots are
     * ignored.
     */
    @Override public Iterable<ItemStack> getArmorSlots() { return List.of(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
}
