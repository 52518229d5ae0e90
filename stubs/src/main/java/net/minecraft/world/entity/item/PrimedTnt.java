// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.PrimedTnt: plain, for running JalnoVel here.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class PrimedTnt extends Entity implements TraceableEntity {
    private static final EntityDataAccessor<Integer> DATA_FUSE_ID = SynchedEntityData.defineId(PrimedTnt.class, EntityDataSerializers.INT);
    /**
     * Nothing here assigns this, so getOwner always returns null; Minecraft sets it in the
     * constructor that takes the igniter.
     */
    @Nullable private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(DATA_FUSE_ID, 80); }
    public void setFuse(int f) { entityData.set(DATA_FUSE_ID, f); }
    public int getFuse() { return entityData.get(DATA_FUSE_ID); }
    @Nullable @Override public LivingEntity getOwner() { return owner; }
    @Override protected double getDefaultGravity() { return 0.04; }
    @Override public boolean isPickable() { return !isRemoved(); }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
        int fuse = getFuse() - 1;
        setFuse(fuse);
        if (fuse <= 0) {
            discard();
            // Power is fixed at 4; Minecraft's PrimedTnt stores its own power and saves it.
            if (!level().isClientSide) level().explode(this, getX(), getY(0.0625), getZ(), 4.0f, Level.ExplosionInteraction.TNT);
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putShort("fuse", (short) getFuse()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setFuse(tag.getShort("fuse")); }
}
