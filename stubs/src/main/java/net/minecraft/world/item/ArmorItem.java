// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ArmorItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties properties) { super(properties); }
}
