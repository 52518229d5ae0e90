package com.jalnovel.obelisk;

import net.minecraft.util.StringRepresentable;

/** One of the three stacked blocks that make up the obelisk. */
public enum ObeliskPart implements StringRepresentable {
    BASE("base"),
    SHAFT("shaft"),
    TOP("top");

    private final String name;

    ObeliskPart(String name) {
        this.name = name;
    }

    /** Blocks above the base this part sits. */
    public int height() {
        // Depends on declaration order, so BASE is 0, SHAFT 1 and TOP 2; reordering the constants
        // changes every height.
        return ordinal();
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
