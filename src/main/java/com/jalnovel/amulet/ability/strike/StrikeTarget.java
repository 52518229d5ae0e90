package com.jalnovel.amulet.ability.strike;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The spot a player has marked for a god strike: a dimension and a position in it. */
public record StrikeTarget(ResourceKey<Level> dimension, Vec3 position) {

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dimension.location().toString());
        tag.putDouble("x", position.x);
        tag.putDouble("y", position.y);
        tag.putDouble("z", position.z);
        return tag;
    }

    /** The target saved in {@code tag} (other keys, such as StrikeTargets' mark time, are ignored), or null. */
    @Nullable
    public static StrikeTarget load(CompoundTag tag) {
        ResourceLocation level = ResourceLocation.tryParse(tag.getString("dimension"));
        if (!tag.contains("dimension") || level == null) return null;
        return new StrikeTarget(ResourceKey.create(Registries.DIMENSION, level),
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")));
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeResourceKey(dimension);
        buf.writeDouble(position.x);
        buf.writeDouble(position.y);
        buf.writeDouble(position.z);
    }

    public static StrikeTarget read(FriendlyByteBuf buf) {
        return new StrikeTarget(buf.readResourceKey(Registries.DIMENSION),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }
}
