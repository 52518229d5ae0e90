// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ProjectileWeaponItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = s -> s.is(Items.ARROW);
    public ProjectileWeaponItem(Properties properties) { super(properties); }
    public abstract Predicate<ItemStack> getAllSupportedProjectiles();
    public abstract int getDefaultProjectileRange();
    @Override public int getEnchantmentValue() { return 1; }
    /** NeoForge hook: lets a weapon swap the arrow it shoots. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow, ItemStack projectile, ItemStack weapon) { return arrow; }
}
