// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BowItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

import java.util.function.Predicate;

public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;
    public BowItem(Properties properties) { super(properties); }
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20f;
        f = (f * f + f * 2f) / 3f;
        return Math.min(f, 1f);
    }
    @Override public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }
    @Override public int getDefaultProjectileRange() { return 15; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }
    @Override public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return 72000; }
}
