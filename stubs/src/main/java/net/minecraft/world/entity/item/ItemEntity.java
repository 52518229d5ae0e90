// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.ItemEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity implements TraceableEntity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int age;
    private int pickupDelay;
    private float health = 5.0f;
    public int lifespan = 6000;
    @Nullable private UUID thrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(DATA_ITEM, ItemStack.EMPTY); }
    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int t) { pickupDelay = t; }
    public void setThrower(Entity e) { thrower = e.getUUID(); }
    @Nullable @Override public Entity getOwner() { return thrower != null && level() instanceof net.minecraft.server.level.ServerLevel sl ? sl.getEntity(thrower) : null; }
    @Override protected double getDefaultGravity() { return 0.04; }
    @Override public boolean isAttackable() { return false; }

    @Override
    public void tick() {
        if (getItem().isEmpty()) { discard(); return; }
        if (getItem().getItem().onEntityItemUpdate(getItem(), this)) return;
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        applyGravity();
        // Only gravity and drag move the item; Minecraft's ItemEntity also floats in water and
        // lava and merges with nearby matching stacks.
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at Minecraft's default of 0.6; the real class reads the
        // friction of the block below, so items slide further on ice.
        float f = onGround() ? 0.6f * 0.98f : 0.98f;
        setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
        if (onGround() && getDeltaMovement().y < 0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (age != -32768) age++;
        if (!level().isClientSide && age >= lifespan) {
            ItemExpireEvent ev = new ItemExpireEvent(this);
            NeoForge.EVENT_BUS.post(ev);
            if (ev.getExtraLife() > 0) lifespan += ev.getExtraLife(); else discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide) return false;
        if (!getItem().isEmpty() && getItem().getItem().isFireResistant() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) return false;
        markHurt();
        health -= amount;
        if (health <= 0.0f) { getItem().getItem().onDestroyed(this); discard(); }
        return true;
    }

    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || target != null && !target.equals(player.getUUID())) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        // No pickup events or picked-up statistics here, which Minecraft and NeoForge fire on
        // pickup.
        if (player.getInventory().add(stack)) {
            player.take(this, count);
            if (stack.isEmpty()) discard(); else entityData.set(DATA_ITEM, stack, true);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
        setItem(tag.contains("Item", 10) ? ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        if (getItem().isEmpty()) discard();
    }
}
