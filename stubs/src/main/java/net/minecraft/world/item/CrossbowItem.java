// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CrossbowItem: plain, for running JalnoVel here.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) { super(properties); }
    /** Whether the crossbow holds a loaded projectile (kept here in the stack's custom data, "Charged"). */
    public static boolean isCharged(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean("Charged");
    }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.CROSSBOW; }
}
