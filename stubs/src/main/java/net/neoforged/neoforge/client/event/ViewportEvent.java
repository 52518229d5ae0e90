// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.ViewportEvent: camera angles and field of view of a frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Carries only the partial tick. NeoForge's ViewportEvent also gives the game renderer and the
 * camera, and has fog events that this stub lacks.
 */
public abstract class ViewportEvent extends Event {
    private final double partialTick;
    protected ViewportEvent(double partialTick) { this.partialTick = partialTick; }
    public double getPartialTick() { return partialTick; }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;
        public ComputeCameraAngles(double pt, float yaw, float pitch, float roll) {
            super(pt); this.yaw = yaw; this.pitch = pitch; this.roll = roll;
        }
        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }
    public static class ComputeFov extends ViewportEvent {
        private final boolean usedConfiguredFov;
        private double fov;
        public ComputeFov(double pt, double fov, boolean usedConfiguredFov) {
            super(pt); this.fov = fov; this.usedConfiguredFov = usedConfiguredFov;
        }
        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
        public boolean usedConfiguredFov() { return usedConfiguredFov; }
    }
}
