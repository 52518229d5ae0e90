package com.jalnovel.amulet.ability.recall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A spot a player can recall to: the dimension and the exact feet position it was set at. */
public record ReturnPoint(ResourceKey<Level> dimension, Vec3 position) {

	/** The block the point's marker is drawn in: the one holding the feet position. */
	public BlockPos markerPos() {
		return BlockPos.containing(position);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("dimension", dimension.location().toString());
		tag.putDouble("x", position.x);
		tag.putDouble("y", position.y);
		tag.putDouble("z", position.z);
		return tag;
	}

	/** The point saved in {@code tag}, or null when its dimension is missing or malformed. */
	@Nullable
	public static ReturnPoint load(CompoundTag tag) {
		ResourceLocation level = ResourceLocation.tryParse(tag.getString("dimension"));
		if (!tag.contains("dimension") || level == null) return null;
		return new ReturnPoint(ResourceKey.create(Registries.DIMENSION, level),
				new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")));
	}

	public void write(FriendlyByteBuf buf) {
		buf.writeResourceKey(dimension);
		buf.writeDouble(position.x);
		buf.writeDouble(position.y);
		buf.writeDouble(position.z);
	}

	public static ReturnPoint read(FriendlyByteBuf buf) {
		return new ReturnPoint(buf.readResourceKey(Registries.DIMENSION),
				new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
	}
}
