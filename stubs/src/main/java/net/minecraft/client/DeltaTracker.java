// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker: the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The client's timer: the partial tick is set for each frame; frozen while paused. */
    class Timer implements DeltaTracker {
        float partialTick, pausedPartialTick;
        boolean paused, frozen;
        public void set(float partialTick, boolean paused, boolean frozen) {
            if (paused && !this.paused) pausedPartialTick = this.partialTick;
            this.partialTick = partialTick; this.paused = paused; this.frozen = frozen;
        }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && frozen ? 1.0F : paused ? pausedPartialTick : partialTick;
        }
    }
}
