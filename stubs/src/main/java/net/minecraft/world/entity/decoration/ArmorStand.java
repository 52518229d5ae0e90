// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.decoration.ArmorStand: plain, for running JalnoVel here.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker, small;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    @Override public Iterable<ItemStack> getArmorSlots() { return storedArmor(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return storedItem(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { storeItem(slot, stack); }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override public boolean isPickable() { return !marker && super.isPickable(); }
    @Override public boolean isPushable() { return false; }
    /**
     * Only Marker and Small are written; Minecraft's ArmorStand also writes Invisible, ShowArms,
     * NoBasePlate, Pose and its item lists.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("Marker", marker); tag.putBoolean("Small", small); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); marker = tag.getBoolean("Marker"); small = tag.getBoolean("Small"); }
}
