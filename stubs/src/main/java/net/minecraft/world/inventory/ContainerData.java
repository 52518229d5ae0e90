// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ContainerData: plain, for running JalnoVel here.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
