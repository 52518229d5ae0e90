// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.AttributeSupplier: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import org.jetbrains.annotations.Nullable;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = Map.copyOf(instances); }

    private AttributeInstance getAttributeInstance(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.getRegisteredName());
        return i;
    }
    public double getValue(Holder<Attribute> a) { return getAttributeInstance(a).getValue(); }
    public double getBaseValue(Holder<Attribute> a) { return getAttributeInstance(a).getBaseValue(); }
    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> a) {
        AttributeInstance t = instances.get(a);
        if (t == null) return null;
        AttributeInstance i = new AttributeInstance(a, onDirty);
        i.replaceFrom(t);
        return i;
    }
    public boolean hasAttribute(Holder<Attribute> a) { return instances.containsKey(a); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();
        public Builder() {}
        private AttributeInstance create(Holder<Attribute> a) {
            // Builder instances accept later changes silently, unlike Minecraft, which throws
            // UnsupportedOperationException once the supplier is built.
            AttributeInstance i = new AttributeInstance(a, x -> {});
            builder.put(a, i);
            return i;
        }
        public Builder add(Holder<Attribute> a) { create(a); return this; }
        public Builder add(Holder<Attribute> a, double value) { create(a).setBaseValue(value); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(builder); }
    }
}
