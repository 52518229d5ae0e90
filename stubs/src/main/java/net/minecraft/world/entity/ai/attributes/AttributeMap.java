// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.AttributeMap: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new HashSet<>();
    private final AttributeSupplier supplier;
    @Nullable private Consumer<AttributeInstance> listener;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** Stand-in hook: LivingEntity listens for changes (max health clamping). */
    public void setListener(Consumer<AttributeInstance> listener) { this.listener = listener; }

    private void onDirty(AttributeInstance i) {
        dirty.add(i);
        if (listener != null) listener.accept(i);
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> a) {
        return attributes.computeIfAbsent(a, h -> supplier.createInstance(this::onDirty, h));
    }
    public boolean hasAttribute(Holder<Attribute> a) { return attributes.get(a) != null || supplier.hasAttribute(a); }
    public double getValue(Holder<Attribute> a) { AttributeInstance i = attributes.get(a); return i != null ? i.getValue() : supplier.getValue(a); }
    public double getBaseValue(Holder<Attribute> a) { AttributeInstance i = attributes.get(a); return i != null ? i.getBaseValue() : supplier.getBaseValue(a); }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance i : attributes.values()) if (i != null) list.add(i.save());
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) continue;
            // Ids that are malformed or not in the registry are skipped silently here; Minecraft
            // logs a warning for each one it ignores.
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(h -> { AttributeInstance inst = getInstance(h); if (inst != null) inst.load(tag); });
        }
    }
}
