// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.CombatRules: plain, for running JalnoVel here.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    public static final float MAX_ARMOR = 20.0f;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0f;

    /**
     * Entity and source are ignored; Minecraft lets the weapon's enchantments change armour
     * effectiveness.
     */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float f = 2.0f + toughness / 4.0f;
        float g = Mth.clamp(armor - damage / f, armor * 0.2f, MAX_ARMOR);
        return damage * (1.0f - g / ARMOR_PROTECTION_DIVIDER);
    }
}
