// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.AttributeModifier: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    @Nullable
    public static AttributeModifier load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return null;
        for (Operation op : Operation.values())
            if (op.getSerializedName().equals(tag.getString("operation"))) return new AttributeModifier(id, tag.getDouble("amount"), op);
        return null;
    }

    public enum Operation {
        ADD_VALUE("add_value"), ADD_MULTIPLIED_BASE("add_multiplied_base"), ADD_MULTIPLIED_TOTAL("add_multiplied_total");
        private final String name;
        Operation(String name) { this.name = name; }
        public String getSerializedName() { return name; }
    }
}
