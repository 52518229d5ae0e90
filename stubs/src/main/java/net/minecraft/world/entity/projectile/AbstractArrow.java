// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractArrow: plain, for running JalnoVel here.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean critArrow;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    /**
     * The pickup and weapon stacks are ignored here; vanilla keeps copies, so picking the arrow up
     * returns that item.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, level);
        setPos(x, y, z);
    }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickup, weapon);
        setOwner(owner);
        this.pickup = owner instanceof Player ? Pickup.ALLOWED : Pickup.DISALLOWED;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    public double getBaseDamage() { return baseDamage; }
    public void setBaseDamage(double d) { baseDamage = d; }
    public void setBaseDamageFromMob(float power) { setBaseDamage(power * 2.0f + random.triangle(level().getDifficulty().getId() * 0.11, 0.57425)); }
    public void setCritArrow(boolean b) { critArrow = b; }
    @Override protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        // Once in the ground the arrow stays put; vanilla starts it falling again when the block
        // it hit is removed.
        if (inGround) {
            inGroundTime++;
            if (!level().isClientSide && ++life >= 1200) discard();
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide) hitTargetOrDeflect(hit);
        if (isRemoved() || inGround) return;
        Vec3 v = getDeltaMovement(); // read after the hit: a deflected arrow flies on with its new motion
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        updateRotation();
        // Always 0.99; vanilla slows arrows in water with its water inertia of 0.6.
        setDeltaMovement(getDeltaMovement().scale(0.99));
        applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, 2.147483647E9));
        if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, 2147483647L);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity lo) lo.setLastHurtMob(target);
        if (isOnFire()) target.igniteForSeconds(5.0f);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity l) doPostHurtEffects(l);
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0f);
            yRotO += 180.0f;
        }
    }
    protected void doPostHurtEffects(LivingEntity target) {}

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 d = hit.getLocation().subtract(getX(), getY(), getZ());
        setDeltaMovement(d);
        Vec3 back = d.normalize().scale(0.05);
        setPos(getX() + d.x - back.x, getY() + d.y - back.y, getZ() + d.z - back.z);
        inGround = true;
        critArrow = false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("damage", 99)) baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Mth.clamp(tag.getByte("pickup"), 0, 2)];
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
