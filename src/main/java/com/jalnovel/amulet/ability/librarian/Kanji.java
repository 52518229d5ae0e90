package com.jalnovel.amulet.ability.librarian;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The four kanji an ofuda can carry, each tied to one {@linkplain #effect() potion effect} and a colour.
 */
public enum Kanji {

    /**
     * byId maps by declaration order, so reordering constants changes which kanji an id names.
     */
    HEAL('癒', MobEffects.REGENERATION, 0x7CF29A),
    STRENGTH('力', MobEffects.DAMAGE_BOOST, 0xFF5A3C),
    WARD('守', MobEffects.DAMAGE_RESISTANCE, 0xFFD24A),
    SWIFT('速', MobEffects.MOVEMENT_SPEED, 0x6FE4FF);

    /** The potion's amplifier, counted from zero. */
    public static final int AMPLIFIER = 1;

    private final char glyph;
    private final Holder<MobEffect> effect;
    private final int color;

    Kanji(char glyph, Holder<MobEffect> effect, int color) {
        this.glyph = glyph;
        this.effect = effect;
        this.color = color;
    }

    /** The character itself. */
    public char glyph() {
        return glyph;
    }

    public Holder<MobEffect> effect() {
        return effect;
    }

    /** Colour channels in 0–1. */
    public float r() {
        // Example: 0x7CF29A gives red 0x7C, that is 124 / 255, about 0.49.
        return ((color >> 16) & 0xFF) / 255f;
    }

    public float g() {
        return ((color >> 8) & 0xFF) / 255f;
    }

    public float b() {
        return (color & 0xFF) / 255f;
    }

    /** 0xRRGGBB. */
    public int rgb() {
        return color;
    }

    /** Translation key for the kanji's name. */
    public String translationKey() {
        return "kanji.jalnovel." + name().toLowerCase(Locale.ROOT);
    }

    /** The kanji at this index, wrapping ids outside the range. */
    public static Kanji byId(int id) {
        Kanji[] all = values();
        // floorMod keeps negative ids in range: byId(-1) is SWIFT and byId(5) is STRENGTH.
        return all[Math.floorMod(id, all.length)];
    }

    /** A uniformly random kanji. */
    public static Kanji random(RandomSource random) {
        return byId(random.nextInt(values().length));
    }

    /** A random kanji not among {@code not}; falls back to the first one after 32 tries. */
    public static Kanji other(RandomSource random, Kanji... not) {
        Kanji[] all = values();
        KANJI:
        for (int i = 0; i < 32; i++) {
            Kanji k = all[random.nextInt(all.length)];
            // A match restarts the outer loop with a fresh draw.
            for (Kanji n : not) if (k == n) continue KANJI;
            return k;
        }
        return all[0];
    }
}
