package com.jalnovel.util;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server-side sound playback heard by every player near the spot. */
public final class Sounds {
    private Sounds() {}

    /** Plays {@code sound} at {@code at} for everyone in range; does nothing on the client. */
    public static void play(Level level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        if (level.isClientSide) return;
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }
}
