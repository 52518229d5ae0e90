/*
 * A block-shaped entity spawns centred on a source block and moves in a straight line toward a
 * fixed target point each tick, speeding up as it goes. It is removed once it arrives or after 200
 * ticks. Block state and target live in synced entity data so the client can both draw and move
 * it. The shrink ratio is derived from the distance measured on the first tick. It is never saved,
 * takes no damage, and cannot be hit, pushed or ridden.
 */
package com.jalnovel.entity;

import com.jalnovel.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Short-lived, purely visual entity: a block that flies from its source position toward a target
 * point and disappears on arrival. Its state and target are synced via entity data.
 */
public class AbsorbedBlockEntity extends Entity {
    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
            SynchedEntityData.defineId(AbsorbedBlockEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Vector3f> DATA_TARGET =
            SynchedEntityData.defineId(AbsorbedBlockEntity.class, EntityDataSerializers.VECTOR3);

    private static final int MAX_LIFETIME = 200;

    /** Distance to the target at the first tick, used to shrink the block as it approaches. */
    private double startDistance = -1.0;

    public AbsorbedBlockEntity(EntityType<? extends AbsorbedBlockEntity> type, Level level) {
        super(type, level);
        // noPhysics lets the entity pass through blocks along its straight path.
        noPhysics = true;
    }

    public AbsorbedBlockEntity(Level level, BlockPos source, BlockState state, Vec3 target) {
        this(ModEntities.ABSORBED_BLOCK.get(), level);
        // Adding 0.5 on each axis starts the entity at the centre of the source block rather than
        // at its corner.
        setPos(source.getX() + 0.5, source.getY() + 0.5, source.getZ() + 0.5);
        entityData.set(DATA_BLOCK, state);
        entityData.set(DATA_TARGET, target.toVector3f());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK, Blocks.AIR.defaultBlockState());
        builder.define(DATA_TARGET, new Vector3f());
    }

    public BlockState getBlockState() {
        return entityData.get(DATA_BLOCK);
    }

    private Vec3 target() {
        return new Vec3(entityData.get(DATA_TARGET));
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 toTarget = target().subtract(position());
        double distance = toTarget.length();
        // startDistance is not synced, so server and client each record it on their own first
        // tick. The 0.001 floor keeps the division in visualScale from using zero when the entity
        // spawns on its target.
        if (startDistance < 0) {
            startDistance = Math.max(distance, 0.001);
        }

        // Speed starts at 0.05 and grows by 0.025 blocks per tick, reaching the 1.2 cap at tick
        // 46. At tick 10, for example, the step is 0.3 blocks.
        double speed = Math.min(0.05 + tickCount * 0.025, 1.2);
        // When the next step would reach or pass the target, the entity snaps onto it instead of
        // overshooting. MAX_LIFETIME ends any flight that has not arrived by tick 200.
        if (distance <= speed || tickCount > MAX_LIFETIME) {
            setPos(target());
            // Only the server discards the entity. The client copy goes away when the removal is
            // synced to it.
            if (!level().isClientSide) {
                discard();
            }
            return;
        }

        // Scaling by speed / distance makes the step exactly speed blocks long in the direction of
        // the target.
        setPos(position().add(toTarget.scale(speed / distance)));
    }

    /** Fraction of the original size to render at, shrinking as the block nears its target. */
    public float visualScale() {
        // Before the first tick, startDistance is still -1, so full size is used.
        if (startDistance <= 0) {
            return 1f;
        }
        // For example, an entity that started 8 blocks away and is now 2 away renders at 0.25. The
        // clamp keeps the value between 0 and 1.
        return (float) Mth.clamp(target().distanceTo(position()) / startDistance, 0.0, 1.0);
    }

    @Override
    public boolean shouldBeSaved() {
        // The entity is never written to disk, so a flight cut short by unloading does not return;
        // the empty save methods below follow from this.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** Purely visual, so it never takes damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected boolean canRide(Entity ride) {
        return false;
    }
}
