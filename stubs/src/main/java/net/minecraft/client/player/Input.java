// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.Input: the local player's movement input.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
    public void tick(boolean slow, float sneakFactor) {
        forwardImpulse = up == down ? 0.0F : up ? 1.0F : -1.0F;
        leftImpulse = left == right ? 0.0F : left ? 1.0F : -1.0F;
        if (slow) { forwardImpulse *= sneakFactor; leftImpulse *= sneakFactor; }
    }
}
