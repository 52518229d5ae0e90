// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.Enchantments: plain, for running JalnoVel here.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    public static final ResourceKey<Enchantment> IMPALING = key("impaling");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> PIERCING = key("piercing");
    public static final ResourceKey<Enchantment> MULTISHOT = key("multishot");
    public static final ResourceKey<Enchantment> WIND_BURST = key("wind_burst");
    public static final ResourceKey<Enchantment> DENSITY = key("density");
    public static final ResourceKey<Enchantment> BREACH = key("breach");
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    public static final ResourceKey<Enchantment> SWIFT_SNEAK = key("swift_sneak");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> FROST_WALKER = key("frost_walker");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = key("luck_of_the_sea");
    public static final ResourceKey<Enchantment> LURE = key("lure");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    private static ResourceKey<Enchantment> key(String name) { return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)); }

    /** Fills the enchantment registry with the vanilla enchantments (the game reads them from its data pack). */
    public static void bootstrap(Registry<Enchantment> registry) {
        reg(registry, SHARPNESS, 5);
        reg(registry, POWER, 5);
        reg(registry, SMITE, 5);
        reg(registry, BANE_OF_ARTHROPODS, 5);
        reg(registry, IMPALING, 5);
        reg(registry, KNOCKBACK, 2);
        reg(registry, PUNCH, 2);
        reg(registry, FIRE_ASPECT, 2);
        reg(registry, FLAME, 1);
        reg(registry, SWEEPING_EDGE, 3);
        reg(registry, LOOTING, 3);
        reg(registry, PIERCING, 4);
        reg(registry, MULTISHOT, 1);
        reg(registry, WIND_BURST, 3);
        reg(registry, DENSITY, 5);
        reg(registry, BREACH, 4);
        reg(registry, CHANNELING, 1);
        reg(registry, EFFICIENCY, 5);
        reg(registry, SILK_TOUCH, 1);
        reg(registry, FORTUNE, 3);
        reg(registry, UNBREAKING, 3);
        reg(registry, MENDING, 1);
        reg(registry, INFINITY, 1);
        reg(registry, PROTECTION, 4);
        reg(registry, BLAST_PROTECTION, 4);
        reg(registry, PROJECTILE_PROTECTION, 4);
        reg(registry, FIRE_PROTECTION, 4);
        reg(registry, FEATHER_FALLING, 4);
        reg(registry, RESPIRATION, 3);
        reg(registry, AQUA_AFFINITY, 1);
        reg(registry, DEPTH_STRIDER, 3);
        reg(registry, SOUL_SPEED, 3);
        reg(registry, SWIFT_SNEAK, 3);
        reg(registry, THORNS, 3);
        reg(registry, FROST_WALKER, 2);
        reg(registry, LOYALTY, 3);
        reg(registry, RIPTIDE, 3);
        reg(registry, QUICK_CHARGE, 3);
        reg(registry, LUCK_OF_THE_SEA, 3);
        reg(registry, LURE, 3);
        reg(registry, BINDING_CURSE, 1);
        reg(registry, VANISHING_CURSE, 1);
    }
    private static void reg(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel) {
        Registry.register(registry, key, new Enchantment(Component.translatable("enchantment.minecraft." + key.location().getPath()), maxLevel));
    }
}
