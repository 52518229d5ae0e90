// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.ItemEnchantments: plain, for running JalnoVel here.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>());
    /**
     * No tooltip flag is kept beside the levels, unlike the game's component, so equals and
     * hashCode compare the levels alone.
     */
    final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;

    ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> enchantments) { this.enchantments = enchantments; }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }
    public boolean isEmpty() { return enchantments.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments); }
    @Override public int hashCode() { return enchantments.hashCode(); }
    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    /** Writes the levels by enchantment id under {@code key} (stand-in's NBT form of the component). */
    public static void save(@Nullable ItemEnchantments e, CompoundTag into, String key) {
        if (e == null || e.isEmpty()) return;
        CompoundTag levels = new CompoundTag();
        e.enchantments.object2IntEntrySet().forEach(en -> en.getKey().unwrapKey().ifPresent(k -> levels.putInt(k.location().toString(), en.getIntValue())));
        into.put(key, levels);
    }
    public static ItemEnchantments load(HolderLookup.Provider registries, CompoundTag levels) {
        Mutable m = new Mutable(EMPTY);
        var lookup = registries == null ? null : registries.lookup(Registries.ENCHANTMENT).orElse(null);
        for (String id : levels.getAllKeys()) {
            if (lookup == null) break;
            lookup.get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id))).ifPresent(h -> m.set(h, levels.getInt(id)));
        }
        return m.toImmutable();
    }

    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntOpenHashMap<>();
        public Mutable(ItemEnchantments from) { enchantments.putAll(from.enchantments); }
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment); else enchantments.put(enchantment, Math.min(level, 255));
        }
        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntOpenHashMap<>(enchantments)); }
    }
}
