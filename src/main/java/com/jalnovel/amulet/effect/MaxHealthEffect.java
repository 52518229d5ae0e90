/*
 * Adds a transient multiplicative modifier to maximum health while worn, and on unequip removes it
 * and clamps current health down to the restored cap.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/** Increases the wearer's maximum health by a fraction while worn. Handles equip/unequip internally. */
public record MaxHealthEffect(float share) implements AmuletEffect {
    /**
     * The id is fixed, so if two of these effects are worn, whichever adds its modifier first
     * blocks the other, because the tick hook finds the id already present.
     */
    private static final ResourceLocation MODIFIER = JalnoVel.id("amulet_max_health");

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.effect.max_health", Math.round(share * 100));
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        AttributeInstance health = wearer.getAttribute(Attributes.MAX_HEALTH);
        if (health == null || health.getModifier(MODIFIER) != null) return;
        // ADD_MULTIPLIED_TOTAL scales the final value by 1 + share, so a base of 20 with a share
        // of 0.25 gives 25.
        health.addTransientModifier(new AttributeModifier(MODIFIER, share, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        AttributeInstance health = wearer.getAttribute(Attributes.MAX_HEALTH);
        if (health == null || health.getModifier(MODIFIER) == null) return;
        health.removeModifier(MODIFIER);
        // Without the clamp, a wearer at 25 of 25 would keep 25 health over a cap of 20.
        if (wearer.getHealth() > wearer.getMaxHealth()) wearer.setHealth(wearer.getMaxHealth());
    }
}
