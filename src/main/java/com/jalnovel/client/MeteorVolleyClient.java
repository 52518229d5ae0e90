package com.jalnovel.client;

import com.jalnovel.entity.MeteorVolleyEntity;
import com.jalnovel.util.Easing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Caster-side camera effects for the meteor volley: a zoom focus during the wind-up and a recoil
 * punch with a small shake on each shot.
 */
public final class MeteorVolleyClient {

    private static final float AIM_ZOOM = 0.06f;
    /** Negative punch widens the FOV briefly. */
    private static final float RECOIL = -0.035f;

    private MeteorVolleyClient() {}

    public static void tick(MeteorVolleyEntity volley) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the caster's client reacts, and nothing happens once the volley has fizzled.
        if (player == null || player.getId() != volley.casterId() || volley.fizzledAt() >= 0) {
            return;
        }
        int age = volley.tickCount;
        // Focus ramps up over the first 44 ticks and is held until tick 56. It has to be
        // re-requested every tick because ImpactFrames clears requests.
        if (age <= 56) ImpactFrames.focus(AIM_ZOOM * Easing.smoothstep(0, 44, age));
        for (int i = 0; i < 5; i++) {
            // Each of the five shot ticks gets a recoil punch and an immediate small shake.
            if (age == MeteorVolleyEntity.firesAt(i)) {
                ImpactFrames.punch(RECOIL);
                CameraShake.quake(0.6f, 5, 0);
            }
        }
    }
}
