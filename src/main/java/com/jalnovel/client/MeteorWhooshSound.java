/*
 * Plays a looping whoosh that tracks a seeking meteor: follow hands a new instance to the sound
 * manager, which calls tick each tick to move the sound onto the meteor and retune it.
 */
package com.jalnovel.client;

import com.jalnovel.entity.SeekingMeteorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * A looping whoosh that follows a seeking meteor until it is removed, with volume and pitch scaled
 * by the meteor's speed.
 */
public class MeteorWhooshSound extends AbstractTickableSoundInstance {

    private final SeekingMeteorEntity meteor;

    private MeteorWhooshSound(SeekingMeteorEntity meteor) {
        super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.meteor = meteor;
        // Looping with no delay, so the whoosh plays continuously until tick stops it.
        this.looping = true;
        this.delay = 0;
        this.volume = 0.3f;
        this.pitch = 0.6f;
        this.x = meteor.getX();
        this.y = meteor.getY();
        this.z = meteor.getZ();
    }

    public static void follow(SeekingMeteorEntity meteor) {
        Minecraft.getInstance().getSoundManager().play(new MeteorWhooshSound(meteor));
    }

    @Override
    public void tick() {
        // Stopping here is what ends the loop once the meteor is gone.
        if (this.meteor.isRemoved()) {
            this.stop();
            return;
        }
        this.x = this.meteor.getX();
        this.y = this.meteor.getY();
        this.z = this.meteor.getZ();
        // Speed normalised so three blocks per tick reads as 1.
        float speed = (float) (this.meteor.getDeltaMovement().length() / 3.0);
        // At 1.5 blocks per tick speed is 0.5, giving volume 0.5 and pitch 0.8; volume stops
        // rising at 0.8 from three blocks per tick on, while pitch keeps climbing.
        this.volume = 0.2f + 0.6f * Mth.clamp(speed, 0, 1);
        this.pitch = 0.5f + 0.6f * speed;
    }
}
