/*
 * Saves a passive effect as its amulet's item registry id plus the effect's position in that
 * amulet's base definition, and reads it back from NBT. load returns null unless the id names an
 * AmuletItem and the index fits its effect list.
 */
package com.jalnovel.amulet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A passive amulet effect plus the amulet it came from, stored by item id and
 * effect index.
 */
public record EffectOrigin(AmuletItem amulet, int index) {

    public AmuletEffect effect() {
        // Looks up the base definition, not a per-stack one.
        return amulet.definition().effects().get(index);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Amulet", String.valueOf(BuiltInRegistries.ITEM.getKey(amulet)));
        tag.putInt("Index", index);
        return tag;
    }

    @Nullable
    public static EffectOrigin load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Amulet"));
        int index = tag.getInt("Index");
        // A stored index past the end of the effect list yields null here rather than an exception
        // later in effect().
        if (id != null && BuiltInRegistries.ITEM.get(id) instanceof AmuletItem amulet
                && index >= 0 && index < amulet.definition().effects().size()) {
            return new EffectOrigin(amulet, index);
        }
        return null;
    }
}
