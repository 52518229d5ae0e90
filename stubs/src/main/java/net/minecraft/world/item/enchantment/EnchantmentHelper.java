// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.EnchantmentHelper: plain, for running JalnoVel here.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) { return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY); }
    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        if (enchantments.isEmpty()) stack.remove(componentType(stack)); else stack.set(componentType(stack), enchantments);
    }
    /** After a hit: the attacker's weapon's Fire Aspect sets the target burning (4 seconds per level). */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        // Only main-hand Fire Aspect is handled here. The game applies every enchantment's
        // post-attack effects, as its data defines them, across the attacker's equipment.
        for (var e : attacker.getMainHandItem().getEnchantments().entrySet()) {
            if (e.getKey().is(Enchantments.FIRE_ASPECT)) target.igniteForSeconds(4f * e.getIntValue());
        }
    }
}
