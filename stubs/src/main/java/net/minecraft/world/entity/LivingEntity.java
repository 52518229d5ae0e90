// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.*;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    /** Damage of the last hurt inside the invulnerability frames (read by the mod's LivingEntityAccessor). */
    protected float lastHurt;
    public int hurtTime, hurtDuration, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    protected boolean dead;
    protected int noActionTime;
    protected int lastHurtByPlayerTime;
    @Nullable protected Player lastHurtByPlayer;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    private float speed;
    private float absorptionAmount;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private boolean effectsDirty = true;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) type));
        this.attributes.setListener(this::onAttributeUpdated);
        this.setHealth(getMaxHealth());
        this.blocksBuilding = true;
        this.yHeadRot = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0f); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
    }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    public double getAttributeBaseValue(Holder<Attribute> a) { return attributes.getBaseValue(a); }
    protected void onAttributeUpdated(AttributeInstance i) {
        if (i.getAttribute().value() == Attributes.MAX_HEALTH.value() && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0f; }
    @Override protected double getDefaultGravity() { return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08; }
    public float getSpeed() { return speed; }
    public void setSpeed(float s) { speed = s; }
    public void setJumping(boolean j) { jumping = j; }
    public void setZza(float f) { zza = f; }
    public void setYya(float f) { yya = f; }
    public boolean isBaby() { return false; }
    private int stingerCount;
    public int getStingerCount() { return stingerCount; }
    public void setStingerCount(int n) { stingerCount = n; }
    public boolean isSleeping() { return false; }
    public boolean isFallFlying() { return getSharedFlag(7); }
    public boolean onClimbable() { return false; }
    public boolean isAffectedByPotions() { return true; }

    // ---- health ----
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float h) { entityData.set(DATA_HEALTH_ID, Mth.clamp(h, 0.0f, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0f; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float a) { absorptionAmount = Mth.clamp(a, 0.0f, getMaxAbsorption()); }
    public float getMaxAbsorption() { return attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0f; }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        float h = getHealth();
        if (h > 0.0f) setHealth(h + amount);
    }

    // ---- combat memory ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtByPlayer(@Nullable Player p) { lastHurtByPlayer = p; lastHurtByPlayerTime = tickCount; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity e) { lastHurtMob = e instanceof LivingEntity l ? l : null; lastHurtMobTimestamp = tickCount; }
    @Nullable public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public boolean hasLineOfSight(Entity e) {
        if (e.level() != level()) return false;
        Vec3 from = getEyePosition(), to = e.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- damage pipeline ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, container);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        amount = container.getNewDamage();
        if (isSleeping()) stopSleeping();
        noActionTime = 0;
        if (amount < 0.0f) amount = 0.0f;
        boolean full = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity la) setLastHurtByMob(la);
            if (attacker instanceof Player p) { lastHurtByPlayerTime = 100; lastHurtByPlayer = p; }
        }
        if (full) {
            markHurt();
            if (!source.is(DamageTypeTags.NO_KNOCKBACK)) {
                Entity direct = source.getDirectEntity();
                Vec3 from = source.getSourcePosition();
                if (direct != null || from != null) {
                    double dx = from != null ? from.x - getX() : 0.0, dz = from != null ? from.z - getZ() : 0.0;
                    while (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                    knockback(0.4, dx, dz);
                }
            }
        }
        lastDamageSource = source;
        if (isDeadOrDying()) {
            SoundEvent s = getDeathSound();
            if (s != null) playSound(s, 1.0f, 1.0f);
            die(source);
        } else if (full) {
            SoundEvent s = getHurtSound(source);
            if (s != null) playSound(s, 1.0f, 1.0f);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount > 0.0f) setHealth(getHealth() - amount);
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int k = (res.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - k) / 25.0f, 0.0f);
        }
        return amount;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hurtMarked = true;
        Vec3 v = getDeltaMovement(), d = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - d.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - d.z);
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        dead = true;
        if (level() instanceof ServerLevel sl) {
            if (killer != null) killer.killedEntity(sl, this);
            dropAllDeathLoot(sl, source);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        if (shouldDropLoot()) {
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        dropExperience(source.getEntity());
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}
    protected void dropEquipment() {}
    protected boolean shouldDropLoot() { return true; }
    public boolean shouldDropExperience() { return !isBaby(); }
    protected boolean isAlwaysExperienceDropper() { return false; }
    protected int getBaseExperienceReward() { return 0; }
    public final int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return getBaseExperienceReward(); }

    protected void dropExperience(@Nullable Entity attacker) {
        if (level() instanceof ServerLevel sl && (isAlwaysExperienceDropper() || lastHurtByPlayerTime > 0 && shouldDropExperience())) {
            LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward(sl, attacker));
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) ExperienceOrb.award(sl, position(), event.getDroppedExperience());
        }
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        distance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        super.causeFallDamage(distance, multiplier, source);
        int damage = calculateFallDamage(distance, multiplier);
        if (damage > 0) { hurt(source, damage); return true; }
        return false;
    }

    protected int calculateFallDamage(float distance, float multiplier) {
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        double mult = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER) ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
        return Mth.ceil((distance - safe) * multiplier * mult);
    }

    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f; }
    public void stopSleeping() {}

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    @Nullable private Holder<MobEffect> keyOf(Holder<MobEffect> effect) {
        for (Holder<MobEffect> h : activeEffects.keySet()) if (h.value() == effect.value()) return h;
        return null;
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return keyOf(effect) != null; }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { Holder<MobEffect> k = keyOf(effect); return k == null ? null : activeEffects.get(k); }
    public boolean addEffect(MobEffectInstance e) { return addEffect(e, null); }
    public boolean addEffect(MobEffectInstance e, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, e);
        NeoForge.EVENT_BUS.post(applicable);
        if (!applicable.getApplicationResult()) return false;
        MobEffectInstance old = getEffect(e.getEffect());
        MobEffectEvent.Added added = new MobEffectEvent.Added(this, old, e, source);
        NeoForge.EVENT_BUS.post(added);
        if (old == null) {
            activeEffects.put(e.getEffect(), e);
            onEffectAdded(e, source);
            return true;
        }
        if (old.update(e)) { onEffectUpdated(old, true, source); return true; }
        return false;
    }
    public void forceAddEffect(MobEffectInstance e, @Nullable Entity source) {
        if (!canBeAffected(e)) return;
        MobEffectInstance old = getEffect(e.getEffect());
        Holder<MobEffect> k = keyOf(e.getEffect());
        activeEffects.put(k != null ? k : e.getEffect(), e);
        if (old == null) onEffectAdded(e, source); else onEffectUpdated(e, true, source);
    }
    public boolean canBeAffected(MobEffectInstance e) { return true; }
    protected void onEffectAdded(MobEffectInstance e, @Nullable Entity source) {
        effectsDirty = true;
        if (!level().isClientSide) { e.getEffect().value().addAttributeModifiers(attributes, e.getAmplifier()); e.onEffectStarted(this); }
    }
    protected void onEffectUpdated(MobEffectInstance e, boolean reapply, @Nullable Entity source) {
        effectsDirty = true;
        if (reapply && !level().isClientSide) {
            MobEffect m = e.getEffect().value();
            m.removeAttributeModifiers(attributes);
            m.addAttributeModifiers(attributes, e.getAmplifier());
        }
    }
    protected void onEffectRemoved(MobEffectInstance e) {
        effectsDirty = true;
        if (!level().isClientSide) e.getEffect().value().removeAttributeModifiers(attributes);
    }
    @Nullable public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        Holder<MobEffect> k = keyOf(effect);
        return k == null ? null : activeEffects.remove(k);
    }
    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect)).isCanceled()) return false;
        MobEffectInstance e = removeEffectNoUpdate(effect);
        if (e == null) return false;
        onEffectRemoved(e);
        return true;
    }
    public boolean removeAllEffects() {
        if (level().isClientSide) return false;
        boolean any = false;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, e)).isCanceled()) continue;
            removeEffectNoUpdate(e.getEffect());
            onEffectRemoved(e);
            any = true;
        }
        return any;
    }
    protected void tickEffects() {
        if (level().isClientSide) return;
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        List<MobEffectInstance> ended = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance e = it.next().getValue();
            if (!e.tick(this, () -> onEffectUpdated(e, true, null))) ended.add(e);
        }
        for (MobEffectInstance e : ended) {
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, e)).isCanceled()) continue;
            removeEffectNoUpdate(e.getEffect());
            onEffectRemoved(e);
        }
        if (effectsDirty) { updateInvisibilityStatus(); updateGlowingStatus(); effectsDirty = false; }
    }
    protected void updateInvisibilityStatus() { setInvisible(hasEffect(MobEffects.INVISIBILITY)); }
    protected void updateGlowingStatus() { setSharedFlag(6, hasGlowingTag() || hasEffect(MobEffects.GLOWING)); }

    // ---- equipment ----
    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public abstract HumanoidArm getMainArm();
    public Iterable<ItemStack> getHandSlots() { return List.of(getMainHandItem(), getOffhandItem()); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    /** Plain storage for subclasses that keep equipment (Mob, ArmorStand). */
    protected ItemStack storedItem(EquipmentSlot slot) {
        return switch (slot.getType()) { case HAND -> handItems[slot.getIndex()]; case HUMANOID_ARMOR -> armorItems[slot.getIndex()]; case ANIMAL_ARMOR -> bodyArmorItem; };
    }
    protected void storeItem(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) { case HAND -> handItems[slot.getIndex()] = stack; case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack; case ANIMAL_ARMOR -> bodyArmorItem = stack; }
    }
    protected Iterable<ItemStack> storedArmor() { return Arrays.asList(armorItems); }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean broadcast) { swinging = true; swingTime = 0; swingingArm = hand; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    public InteractionHand getUsedItemHand() { return usedItemHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }
    public boolean doHurtTarget(Entity target) { setLastHurtMob(target); return false; }

    // ---- rotation ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }
    @Override public float getVisualRotationYInDegrees() { return yBodyRot; }

    // ---- tick ----
    @Override
    public void tick() {
        super.tick();
        aiStep();
        yBodyRot = getYRot();
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        if (isUsingItem() && --useItemRemaining <= 0) { ItemStack s = useItem; stopUsingItem(); s.finishUsingItem(level(), this); }
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--; else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
    }

    @Override protected void onBelowWorld() { hurt(damageSources().fellOutOfWorld(), 4.0f); }

    public void aiStep() {
        if (level().isClientSide) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0 : v.x, Math.abs(v.y) < 0.003 ? 0 : v.y, Math.abs(v.z) < 0.003 ? 0 : v.z);
        if (isImmobile()) { jumping = false; xxa = zza = 0.0f; }
        else if (isEffectiveAi()) serverAiStep();
        if (jumping && onGround()) jumpFromGround();
        xxa *= 0.98f; zza *= 0.98f;
        if (isPassenger()) return;
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isSpectator())) doPush(e);
    }
    protected void doPush(Entity e) { e.push(this); }

    protected boolean isImmobile() { return isDeadOrDying(); }
    public boolean isEffectiveAi() { return !level().isClientSide; }
    protected void serverAiStep() {}
    protected float getJumpPower() { return attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? (float) getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42f; }
    protected void jumpFromGround() { Vec3 v = getDeltaMovement(); setDeltaMovement(v.x, Math.max(getJumpPower(), v.y), v.z); }

    public void travel(Vec3 input) {
        double g = getGravity();
        if (getDeltaMovement().y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) { g = Math.min(g, 0.01); resetFallDistance(); }
        float f = onGround() ? 0.6f * 0.91f : 0.91f;
        moveRelative(onGround() ? getSpeed() * (0.21600002f / (0.6f * 0.6f * 0.6f)) : getFlyingSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double y = v.y;
        MobEffectInstance lev = getEffect(MobEffects.LEVITATION);
        if (lev != null) { y += (0.05 * (lev.getAmplifier() + 1) - y) * 0.2; resetFallDistance(); }
        else y -= g;
        setDeltaMovement(v.x * f, y * 0.98, v.z * f);
    }
    protected float getFlyingSpeed() { return getControllingPassenger() instanceof Player ? getSpeed() * 0.1f : 0.02f; }

    // ---- NBT ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) { ListTag l = new ListTag(); for (MobEffectInstance e : activeEffects.values()) l.add(e.save()); tag.put("active_effects", l); }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes", 9) && !level().isClientSide) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects", 9)) {
            ListTag l = tag.getList("active_effects", 10);
            for (int i = 0; i < l.size(); i++) { MobEffectInstance e = MobEffectInstance.load(l.getCompound(i)); if (e != null) activeEffects.put(e.getEffect(), e); }
        }
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
