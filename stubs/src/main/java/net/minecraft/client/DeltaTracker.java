// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker: the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    DeltaTracker ZERO = of(0.0F);
    DeltaTracker ONE = of(1.0F);

    static DeltaTracker of(float partialTick) { Timer t = new Timer(); t.partialTick = partialTick; return t; }

    /** The client's timer: the partial tick is set for each frame; frozen while paused. */
    class Timer implements DeltaTracker {
        float partialTick, pausedPartialTick;
        boolean paused, frozen;
        public void set(float partialTick, boolean paused, boolean frozen) {
            if (paused && !this.paused) pausedPartialTick = this.partialTick;
            this.partialTick = partialTick; this.paused = paused; this.frozen = frozen;
        }
        @Override public float getGameTimeDeltaTicks() { return 1.0F; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && frozen ? 1.0F : paused ? pausedPartialTick : partialTick;
        }
        @Override public float getRealtimeDeltaTicks() { return 1.0F; }
    }
}
