package com.jalnovel.amulet.ability.librarian;

import net.minecraft.world.entity.LivingEntity;

/**
 * A page enchantment. Every method defaults to doing nothing, so each enchant overrides only its own part.
 */
public interface PageEnchant {

    /**
     * Extra damage this enchant deals to {@code target} at the given level.
     */
    default float damageBonus(int level, LivingEntity target) {
        // The level arrives unchanged. Every default ignores it and returns a neutral value, so an
        // enchant without an override adds nothing here.
        return 0f;
    }

    /**
     * Whether the page bypasses armour entirely.
     */
    default boolean piercesArmor() {
        return false;
    }

    /**
     * How much armour the page breaches at the given level.
     */
    default float armorBreach(int level) {
        return 0f;
    }

    /** How many extra pages are thrown at the given level. */
    default int volley(int level) {
        return 0;
    }

    /**
     * The page's cutting power at the given level.
     */
    default float cuttingPower(int level) {
        return 0f;
    }

    /** Called when the page wounds its target. */
    default void onWound(PageStrike strike, int level) {}

    /** Called when the page touches its target. */
    default void onTouch(PageStrike strike, int level) {}

    /**
     * How a page carrying this enchant looks.
     */
    default PageLook look() {
        // An enchant that does not override this still draws as ENCHANTED.
        return PageLook.ENCHANTED;
    }
}
