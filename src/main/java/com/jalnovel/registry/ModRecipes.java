/*
 * Registers the jewelers bench recipe type and its serializer through two DeferredRegisters, one
 * per registry, so each register has to be added to the event bus separately.
 */
package com.jalnovel.registry;

import com.jalnovel.JalnoVel;
import com.jalnovel.bench.JewelersBenchRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "jalnovel");

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "jalnovel");

    /**
     * Sharing the name "jewelers_bench" with the serializer causes no clash because the two live
     * in different registries; RecipeType.simple uses the id only for its toString.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<JewelersBenchRecipe>> JEWELERS_BENCH_TYPE =
            RECIPE_TYPES.register("jewelers_bench",
                    () -> RecipeType.simple(JalnoVel.id("jewelers_bench")));

    /**
     * The constructor reference serves as the supplier, so a Serializer is created when
     * registration runs.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<JewelersBenchRecipe>>
            JEWELERS_BENCH_SERIALIZER = RECIPE_SERIALIZERS.register("jewelers_bench", JewelersBenchRecipe.Serializer::new);

    private ModRecipes() {}
}
