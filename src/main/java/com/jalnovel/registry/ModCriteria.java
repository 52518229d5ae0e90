/*
 * Registers the feat criterion trigger as one eagerly made instance, so other code can fire
 * ModCriteria.FEAT directly while the register's supplier hands back that same object.
 */
package com.jalnovel.registry;

import com.jalnovel.advancement.FeatTrigger;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCriteria {
    private ModCriteria() {}

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGER_TYPES =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "jalnovel");

    public static final FeatTrigger FEAT = new FeatTrigger();

    static {
        TRIGGER_TYPES.register("feat", () -> FEAT);
    }
}
