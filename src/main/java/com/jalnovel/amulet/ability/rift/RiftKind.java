package com.jalnovel.amulet.ability.rift;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Where a {@link RiftAbility} gate leads, and how it is painted.
 *
 * <p>The three gates only differ in destination and colour, so they are one ability driven by
 * this. {@link #byId} indexes the constants by position, so their order matters.
 */
public enum RiftKind {
    /**
     * byId depends on this order: NETHER is 0, END is 1, OVERWORLD is 2. Reordering changes what
     * stored ids mean.
     */
    NETHER(Level.NETHER, ChatFormatting.RED, 0xFF4A10, 0xFFD890),
    END(Level.END, ChatFormatting.LIGHT_PURPLE, 0x9A3CFF, 0xF2DDFF),
    OVERWORLD(Level.OVERWORLD, ChatFormatting.GREEN, 0x3CE08A, 0xF4FFE8);

    private final ResourceKey<Level> dimension;
    private final ChatFormatting chatColor;
    private final int glow;
    private final int core;

    RiftKind(ResourceKey<Level> dimension, ChatFormatting chatColor, int glow, int core) {
        this.dimension = dimension;
        this.chatColor = chatColor;
        this.glow = glow;
        this.core = core;
    }

    /** The dimension the gate leads to. */
    public ResourceKey<Level> dimension() { return dimension; }

    /** Colour of the action-bar message. */
    public ChatFormatting chatColor() { return chatColor; }

    public int glow() { return glow; }
    public int core() { return core; }

    /** The destination's translated name. */
    public Component displayName() {
        // The key comes from the constant's name, so END reads "tooltip.jalnovel.rift.end".
        // Renaming a constant changes its key.
        return Component.translatable("tooltip.jalnovel.rift." + name().toLowerCase(Locale.ROOT));
    }

    /** The kind at this index. Wraps, so an out-of-range id still yields a kind. */
    public static RiftKind byId(int id) {
        RiftKind[] all = values();
        // floorMod keeps negative ids in range: -1 gives OVERWORLD and 4 gives END.
        return all[Math.floorMod(id, all.length)];
    }

    /**
     * The kind for a dimension: the Nether, the End, or the Overworld for anything else.
     */
    public static RiftKind of(ResourceKey<Level> dimension) {
        // Keys are compared by identity. Any other dimension, including ones added by other mods,
        // maps to OVERWORLD.
        if (dimension == Level.NETHER) return NETHER;
        if (dimension == Level.END) return END;
        return OVERWORLD;
    }
}
