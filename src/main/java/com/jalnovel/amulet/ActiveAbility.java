package com.jalnovel.amulet;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * An active amulet ability, bound to a key.
 */
public interface ActiveAbility {
    /**
     * Builder.ability rejects a fourth ability. Keybind slots run 0 to 2.
     */
    int MAX_SLOTS = 3;

    /** Translation key of the keybind controlling ability slot (0-2). */
    static String keyMappingName(int slot) {
        // Slot 0 maps to "ability_1", matching the 1-based number players see.
        return "key.jalnovel.ability_" + (slot + 1);
    }

    Component description();

    /** Ticks of cooldown after a successful activation. */
    int cooldownTicks();

    /**
     * Perform the effect. Return false to refuse; no cooldown is started and no charge is spent then.
     */
    boolean activate(ServerPlayer player, ItemStack amulet);

    /** If true, a successful activation spends one charge. */
    default boolean consumesCharge() {
        // Even when true, a charge is only spent on amulets whose definition has charges above 0.
        return false;
    }

    /** Server tick while worn, next to the amulet's passive effects. */
    default void onWearerTick(LivingEntity wearer, ItemStack amulet) {
    }
}
