// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ProjectileWeaponItem: plain, for running JalnoVel here.
package net.minecraft.world.item;


public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }
    /** NeoForge hook: lets a weapon swap the arrow it shoots. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow, ItemStack projectile, ItemStack weapon) { return arrow; }
}
