package com.jalnovel.client;

import com.jalnovel.entity.PageStormEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side presentation for the Page Storm: the wind loop that follows the
 * storm, and the screen and camera effects on the caster.
 */
public final class TempestClient {
    private TempestClient() {
    }

    private static boolean isLocalPlayer(int entityId) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getId() == entityId;
    }

    /** Starts the wind loop that follows the storm. */
    public static void started(PageStormEntity storm) {
        Minecraft.getInstance().getSoundManager().play(new Wind(storm));
    }

    /** Narrows the caster's view as the storm builds. */
    public static void building(int casterId, float charge) {
        if (!isLocalPlayer(casterId)) {
            return;
        }
        // Focus is 0.07 times the charge.
        ImpactFrames.focus(0.07F * charge);
    }

    /** Punch, flash and a short quake on the caster when the storm breaks. */
    public static void broke(int casterId) {
        if (!isLocalPlayer(casterId)) {
            return;
        }
        ImpactFrames.punch(0.12F);
        ImpactFrames.flash(0.45F);
        CameraShake.quake(2.2F, 16, 0);
    }

    /** Wind loop that follows the storm and swells with its charge. */
    private static final class Wind extends AbstractTickableSoundInstance {
        private final PageStormEntity storm;

        private Wind(PageStormEntity storm) {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.storm = storm;
            // Loops with no start delay and begins almost silent until the first tick sets the
            // real volume.
            this.looping = true;
            this.delay = 0;
            this.volume = 0.05F;
            this.pitch = 0.5F;
            Vec3 place = storm.center(1.0F);
            this.x = place.x;
            // Plays 1.5 blocks above the storm's centre.
            this.y = place.y + 1.5;
            this.z = place.z;
        }

        @Override
        public void tick() {
            // Age is in storm ticks. Without a collapse, fade reaches 0 at age 265; a collapse at
            // 100 brings it to 0 at 115.
            float age = storm.tickCount;
            // Fades out after a collapse, or once the storm runs past its end.
            float fade = storm.collapsedAt() >= 0
                    ? 1.0F - (age - storm.collapsedAt()) / 15.0F
                    : 1.0F - (age - 240.0F) / 25.0F;
            // The loop stops itself once the storm is gone or fully faded.
            if (storm.isRemoved() || fade <= 0.0F) {
                this.stop();
                return;
            }
            Vec3 place = storm.center(1.0F);
            this.x = place.x;
            this.y = place.y + 1.5;
            this.z = place.z;
            float rise = PageStormEntity.charge(age);
            // Rises from 0.08 to 0.98 as charge goes from 0 to 1, swelling late because charge is
            // squared. The clamp is needed because fade is above 1 before age 240 (10.6 at age 0).
            this.volume = (0.08F + 0.90F * rise * rise) * Mth.clamp(fade, 0.0F, 1.0F);
            // Pitch climbs from 0.5 to 1.5 with the charge.
            this.pitch = 0.5F + 1.0F * rise;
        }
    }
}
