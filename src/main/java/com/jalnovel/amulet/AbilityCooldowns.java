package com.jalnovel.amulet;

import com.jalnovel.util.PlayerData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cooldowns for active amulet abilities, tracked in overworld game time in persistent player data.
 * Keyed per amulet and ability slot.
 */
public final class AbilityCooldowns {
    /**
     * Player-data key of the compound holding one ready-at game time per ability, stored as a
     * long.
     */
    private static final String KEY = "cooldowns";
    private static final String DISABLED_KEY = "cooldowns_disabled";

    private AbilityCooldowns() {
    }

    /** Ticks until this ability can be used again; 0 when ready. Always 0 with cooldowns disabled. */
    public static long remainingTicks(ServerPlayer player, AbilityOrigin ability) {
        if (disabled(player)) {
            return 0;
        }
        // A missing entry reads as 0, so an ability never started is ready. With readyAt 1200 and
        // now 1150, 50 ticks remain.
        long readyAt = cooldowns(player).getLong(key(ability));
        return Math.max(0, readyAt - now(player));
    }

    public static void start(ServerPlayer player, AbilityOrigin ability, int ticks) {
        if (disabled(player)) {
            return;
        }
        CompoundTag cooldowns = cooldowns(player);
        long now = now(player);
        // Entries whose ready time is at or before now are expired, the same point at which
        // remainingTicks reports 0. Dropping them keeps the compound to running timers only.
        cooldowns.getAllKeys().removeIf(key -> cooldowns.getLong(key) <= now); // prune expired timers
        cooldowns.putLong(key(ability), now + ticks);
    }

    /** Cooldowns disabled -- also drops any timers currently running. */
    public static void setDisabled(ServerPlayer player, boolean disabled) {
        // Timers are cleared on both enabling and disabling, so switching either way leaves
        // nothing running.
        clearAll(player);
        if (disabled) {
            PlayerData.get(player).putBoolean(DISABLED_KEY, true);
        } else {
            PlayerData.get(player).remove(DISABLED_KEY);
        }
    }

    public static boolean disabled(ServerPlayer player) {
        return PlayerData.get(player).getBoolean(DISABLED_KEY);
    }

    public static void clear(ServerPlayer player, AbilityOrigin ability) {
        cooldowns(player).remove(key(ability));
    }

    /** Forget all of this player's running timers. @return how many were actually running */
    public static int clearAll(ServerPlayer player) {
        CompoundTag cooldowns = cooldowns(player);
        long now = now(player);
        // Counted before the compound is removed. Expired entries still stored are not included.
        int running = (int) cooldowns.getAllKeys().stream().filter(key -> cooldowns.getLong(key) > now).count();
        PlayerData.get(player).remove(KEY);
        return running;
    }

    private static CompoundTag cooldowns(ServerPlayer player) {
        CompoundTag data = PlayerData.get(player);
        // Created on first use so reads and writes all go through the one stored compound.
        if (!data.contains(KEY)) {
            data.put(KEY, new CompoundTag());
        }
        return data.getCompound(KEY);
    }

    private static String key(AbilityOrigin ability) {
        // One timer per amulet item and slot, e.g. "<item id>#1" for slot 1. A sneak fusion has
        // its own slot and so its own timer.
        return BuiltInRegistries.ITEM.getKey(ability.amulet()) + "#" + ability.slot();
    }

    private static long now(ServerPlayer player) {
        // Overworld time keeps every timer on one clock whichever dimension the player is in.
        return player.server.overworld().getGameTime();
    }
}
