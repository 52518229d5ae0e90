// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BowItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20f;
        f = (f * f + f * 2f) / 3f;
        return Math.min(f, 1f);
    }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }
}
