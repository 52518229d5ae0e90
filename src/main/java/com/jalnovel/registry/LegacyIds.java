package com.jalnovel.registry;

import com.jalnovel.JalnoVel;

/**
 * Maps ids that no longer exist to their current item.
 */
public final class LegacyIds {
    private LegacyIds() {}

    /**
     * Old ids resolve to their current items, so saved stacks carrying them still load.
     */
    public static void register() {
        ModItems.ITEMS.addAlias(JalnoVel.id("storm_amulet"), JalnoVel.id("lightning_amulet"));
        ModItems.ITEMS.addAlias(JalnoVel.id("block_hole_amulet"), JalnoVel.id("geomancy_amulet"));
    }
}
