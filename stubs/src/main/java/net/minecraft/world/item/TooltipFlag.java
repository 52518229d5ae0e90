// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TooltipFlag: plain, for running JalnoVel here.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default();
    record Default() implements TooltipFlag {
    }
}
