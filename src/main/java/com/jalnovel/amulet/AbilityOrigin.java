/*
 * Identifies one active ability as an amulet item plus slot index, resolves it against the
 * amulet's shared definition, and round-trips it through an NBT tag holding the item's registry id
 * and slot.
 */
package com.jalnovel.amulet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Where an ability comes from: a slot on an amulet. Can be saved to and loaded from NBT.
 */
public record AbilityOrigin(AmuletItem amulet, int slot) {
    public ActiveAbility ability() {
        ActiveAbility ability = amulet.definition().ability(slot);
        if (ability == null) {
            throw new IllegalStateException(BuiltInRegistries.ITEM.getKey(amulet) + " has no ability " + slot);
        }
        return ability;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Amulet", String.valueOf(BuiltInRegistries.ITEM.getKey(amulet)));
        tag.putInt("Slot", slot);
        return tag;
    }

    @Nullable
    public static AbilityOrigin load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Amulet"));
        int slot = tag.getInt("Slot");
        // Yields null instead of throwing when the id fails to parse, names a non-amulet item, or
        // the slot has no ability, so stale saved data is dropped.
        return id != null && BuiltInRegistries.ITEM.get(id) instanceof AmuletItem amulet
                && amulet.definition().ability(slot) != null ? new AbilityOrigin(amulet, slot) : null;
    }
}
