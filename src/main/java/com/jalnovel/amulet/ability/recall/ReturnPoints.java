/*
 * Stores each player's single return point under one key in their player data and mirrors it to
 * that player's client. Setting overwrites any earlier point, clearing removes it, and both push a
 * sync; login pushes one too so a reconnecting client learns the current point.
 */
package com.jalnovel.amulet.ability.recall;

import com.jalnovel.network.ReturnPointSyncPacket;
import com.jalnovel.util.PlayerData;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server-side bookkeeping for return points. Each player's point is kept in
 * their player data and synced to their client on change and on login.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class ReturnPoints {

	private static final String KEY = "return_point";

	private ReturnPoints() {}

	public static Optional<ReturnPoint> get(ServerPlayer player) {
		CompoundTag data = PlayerData.get(player);
		// Both a missing key and data that loads to null give an empty result.
		return data.contains(KEY)
				? Optional.ofNullable(ReturnPoint.load(data.getCompound(KEY)))
				: Optional.empty();
	}

	public static void set(ServerPlayer player, ReturnPoint point) {
		PlayerData.get(player).put(KEY, point.save());
		sync(player, true);
	}

	public static void clear(ServerPlayer player) {
		PlayerData.get(player).remove(KEY);
		sync(player, false);
	}

	private static void sync(ServerPlayer player, boolean justSet) {
		// The packet is built from a fresh read, so after a clear it carries null.
		PacketDistributor.sendToPlayer(player, new ReturnPointSyncPacket(get(player).orElse(null), justSet));
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			sync(player, false);
	}
}
