// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected int xpReward;
    protected Brain<?> brain = new Brain<>();
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, leftHanded, aggressive, noAi;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0); }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Brain<?> getBrain() { return brain; }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity t) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, t, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) target = event.getNewAboutToBeSetTarget();
    }
    public void setAggressive(boolean b) { aggressive = b; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean b) { noAi = b; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }
    public boolean canBeLeashed() { return true; }
    @Nullable private Entity leashHolder;
    @Nullable public Entity getLeashHolder() { return leashHolder; }
    public void dropLeash(boolean broadcast, boolean dropItem) {
        if (leashHolder != null && dropItem) spawnAtLocation(net.minecraft.world.item.Items.LEAD);
        leashHolder = null;
    }
    private boolean canPickUpLoot;
    public void setCanPickUpLoot(boolean b) { canPickUpLoot = b; }
    private final float[] dropChances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f};
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }
    /**
     * Equipment drops here without needing a recent player hit and undamaged, whereas Minecraft
     * drops chance-based gear only after a player hit and damages it unless the chance exceeds 1.
     */
    @Override
    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = getItemBySlot(slot);
            if (!s.isEmpty() && (dropChances[slot.ordinal()] > 1.0f || random.nextFloat() < dropChances[slot.ordinal()])) { spawnAtLocation(s); setItemSlot(slot, ItemStack.EMPTY); }
        }
    }
    public void playAmbientSound() { SoundEvent s = getAmbientSound(); if (s != null) playSound(s, 1.0f, getVoicePitch()); }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    @Nullable protected SoundEvent getAmbientSound() { return null; }
    public int getMaxHeadXRot() { return 40; }

    @Override public Iterable<ItemStack> getArmorSlots() { return storedArmor(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return storedItem(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { storeItem(slot, stack); }
    @Override protected int getBaseExperienceReward() { return xpReward; }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Damage is the attack-damage attribute alone, unlike Minecraft, where the weapon's
     * enchantments also modify the damage and apply their after-hit effects.
     */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hit = target.hurt(source, damage);
        if (hit) {
            float kb = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0f;
            if (kb > 0.0f && target instanceof LivingEntity l) {
                l.knockback(kb * 0.5f, Mth.sin(getYRot() * ((float) Math.PI / 180f)), -Mth.cos(getYRot() * ((float) Math.PI / 180f)));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    protected AABB getAttackBoundingBox() {
        Entity v = getVehicle();
        // While riding, this stub uses the overlap of the vehicle's box and its own, whereas
        // Minecraft spans both boxes horizontally, so mounted reach is smaller here.
        AABB box = v != null ? v.getBoundingBox().intersect(getBoundingBox()).inflate(0.0, 0.0, 0.0) : getBoundingBox();
        return box.inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }
    public boolean isWithinMeleeAttackRange(LivingEntity e) { return getAttackBoundingBox().intersects(e.getBoundingBox()); }

    /**
     * Both selectors run fully each tick and sensing is skipped, whereas Minecraft ticks sensing
     * and re-evaluates goals only on alternate ticks.
     */
    @Override
    protected final void serverAiStep() {
        noActionTime++;
        if (isNoAi()) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }
    protected void customServerAiStep() {}

    /** Stand-in for the vanilla brain behaviours of brain-driven mobs: walk to WALK_TARGET, hit ATTACK_TARGET in reach. */
    protected void followBrainMemories() {
        Brain<?> b = getBrain();
        if (b.checkMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.WALK_TARGET, net.minecraft.world.entity.ai.memory.MemoryStatus.VALUE_PRESENT)) {
            net.minecraft.world.entity.ai.memory.WalkTarget w = b.getMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.WALK_TARGET).get();
            net.minecraft.world.phys.Vec3 p = w.getTarget().currentPosition();
            if (p.distanceTo(position()) <= w.getCloseEnoughDist()) { b.eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.WALK_TARGET); navigation.stop(); }
            else navigation.moveTo(p.x, p.y, p.z, w.getSpeedModifier());
        }
        if (b.checkMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, net.minecraft.world.entity.ai.memory.MemoryStatus.VALUE_PRESENT)) {
            LivingEntity t = b.getMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET).get();
            if (!t.isAlive() || t.level() != level()) { b.eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET); return; }
            lookControl.setLookAt(t);
            if (isWithinMeleeAttackRange(t)) { if (tickCount % 20 == 0) { swing(InteractionHand.MAIN_HAND); doHurtTarget(t); } }
            else if (navigation.isDone()) navigation.moveTo(t, 1.0);
        }
    }

    @Override public void aiStep() { super.aiStep(); }
    @Override protected boolean isImmobile() { return super.isImmobile(); }

    /**
     * The brain ticks here for every server-side mob, whereas in Minecraft each brain-driven mob
     * ticks its own brain from its AI step.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) brain.tick(this);
    }

    /**
     * Only these flags are written, while Minecraft's Mob also saves drop chances, loot pickup and
     * leash data.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
