// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.Enchantment: plain, for running JalnoVel here.
package net.minecraft.world.item.enchantment;

public record Enchantment() {
}
