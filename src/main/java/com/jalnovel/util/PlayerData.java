package com.jalnovel.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Mod data on a player, namespaced under {@code persistent → PlayerPersisted → jalnovel}: the
 * compartment {@code copyOnDeath} carries across death, so things that must outlive it live there.
 */
public final class PlayerData {
    private PlayerData() {}

    public static CompoundTag get(Player player) {
        CompoundTag persistent = player.getPersistentData();
        // Both levels are created on first use, so the returned tag is the stored one and writes
        // to it persist.
        if (!persistent.contains("PlayerPersisted")) {
            persistent.put("PlayerPersisted", new CompoundTag());
        }
        CompoundTag persisted = persistent.getCompound("PlayerPersisted");
        if (!persisted.contains("jalnovel")) {
            persisted.put("jalnovel", new CompoundTag());
        }
        return persisted.getCompound("jalnovel");
    }
}
