package com.jalnovel.amulet;

/**
 * Amulet tier: chain material, metal tint and fusion cost.
 */
public enum AmuletTier {
    /**
     * Silver fuses at no cost and each higher tier costs 2 more. Colours are packed RGB.
     */
    SILVER("iron", 0xE8ECF2, 0), GOLD("gold", 0xFFD84A, 2), SHULKER("shulker", 0xA888E6, 4);

    private final String chain;
    private final int metalColor;
    private final int fusionCost;

    AmuletTier(String chain, int metalColor, int fusionCost) {
        this.chain = chain;
        this.metalColor = metalColor;
        this.fusionCost = fusionCost;
    }

    /** Fusion cost of this tier. */
    public int fusionCost() {
        return fusionCost;
    }

    /** Name of the chain material. */
    public String chain() {
        return chain;
    }

    /** RGB tint of the metalwork. */
    public int metalColor() {
        return metalColor;
    }
}
