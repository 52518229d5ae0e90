// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.HumanoidArm: plain, for running JalnoVel here.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
}
