/*
 * Defines a bench recipe made of a required chain ingredient, five cross ingredients each tied to
 * a position, a fixed result and a craft time in ticks. matches checks slot 0 against the chain
 * and slots 1–5 against the cross list in order, and assemble returns a copy of the result. The
 * nested Serializer builds the same structure from data files through a MapCodec and over the
 * network through a StreamCodec. Both builders fill the cross list in CROSS_KEYS order, and
 * matching and encoding rely on that order.
 */
package com.jalnovel.bench;

import com.jalnovel.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Jeweler's Bench recipe: a chain ingredient (slot 0) plus up to five cross ingredients in
 * slots 1–5 yields the result after {@code craftTime} ticks. Each cross ingredient is tied to
 * its slot; an omitted one defaults to {@link Ingredient#EMPTY}.
 *
 * <p>Codec field names: {@code chain}, {@code center}, {@code up}, {@code down}, {@code left},
 * {@code right}, {@code result}, {@code time}.
 */
public class JewelersBenchRecipe implements Recipe<RecipeInput> {

    /** Field names of the five optional cross-slot ingredient keys, also used as JSON keys. */
    public static final String[] CROSS_KEYS = {"center", "up", "down", "left", "right"};

    /** Craft time in ticks when the recipe gives no {@code time}. */
    public static final int DEFAULT_TIME = 100;

    /**
     * Required: the codec reads it with CODEC_NONEMPTY, so a data file must name a non-empty chain
     * ingredient.
     */
    private final Ingredient chain;
    /** Always exactly {@code CROSS_KEYS.length} entries, in {@link #CROSS_KEYS} order. */
    private final NonNullList<Ingredient> cross;
    private final ItemStack result;
    /**
     * The tick count the bench's progress must reach; for example, 100 means about five seconds at
     * 20 ticks per second.
     */
    private final int craftTime;

    public JewelersBenchRecipe(Ingredient chain, NonNullList<Ingredient> cross, ItemStack result, int craftTime) {
        this.chain = chain;
        this.cross = cross;
        this.result = result;
        this.craftTime = craftTime;
    }

    public int craftTime() {
        return craftTime;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        if (!chain.test(input.getItem(JewelersBenchBlockEntity.CHAIN_SLOT))) return false;
        for (int i = 0; i < cross.size(); i++) {
            // Cross index i maps to bench slot i + 1, so "center" checks slot 1 and "right" checks
            // slot 5; an omitted key holds Ingredient.EMPTY, which matches only an empty slot.
            if (!cross.get(i).test(input.getItem(JewelersBenchBlockEntity.FIRST_CROSS_SLOT + i))) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Returns a copy so the stack placed in the bench's output never shares state with the
        // recipe.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // The bench has no grid, so every size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself rather than a copy, so callers must not modify it.
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Six entries, with the chain first, so each list index equals the bench slot it is tested
        // against.
        NonNullList<Ingredient> all = NonNullList.create();
        all.add(chain);
        all.addAll(cross);
        return all;
    }

    @Override
    public boolean isSpecial() {
        return true; // kept out of the recipe book
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.JEWELERS_BENCH_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.JEWELERS_BENCH_TYPE.get();
    }

    /** JSON + network (de)serialization for {@link JewelersBenchRecipe}. */
    public static class Serializer implements RecipeSerializer<JewelersBenchRecipe> {

        /**
         * Eight fields in total: the chain is required, each cross key is optional, the result
         * must parse as a strict stack, and the time falls back to DEFAULT_TIME.
         */
        private static final MapCodec<JewelersBenchRecipe> CODEC =
                RecordCodecBuilder.mapCodec(instance -> instance.group(
                        Ingredient.CODEC_NONEMPTY.fieldOf("chain").forGetter(recipe -> recipe.chain),
                        cross(0), cross(1), cross(2), cross(3), cross(4),
                        ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                        Codec.INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(recipe -> recipe.craftTime)
                ).apply(instance,
                        (chain, center, up, down, left, right, result, time) ->
                                new JewelersBenchRecipe(chain,
                                        NonNullList.of(Ingredient.EMPTY, center, up, down, left, right),
                                        result, time)));

        private static RecordCodecBuilder<JewelersBenchRecipe, Ingredient> cross(int i) {
            // The getter reads the cross list by position, which holds because both builders store
            // five entries in CROSS_KEYS order.
            return Ingredient.CODEC.optionalFieldOf(CROSS_KEYS[i], Ingredient.EMPTY)
                    .forGetter(recipe -> recipe.cross.get(i));
        }

        private static final StreamCodec<RegistryFriendlyByteBuf, JewelersBenchRecipe> STREAM_CODEC =
                StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        @Override
        public MapCodec<JewelersBenchRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, JewelersBenchRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        private static JewelersBenchRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            Ingredient chain = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
            // Pre-filled to five entries so set(i, …) below can replace each position in place.
            NonNullList<Ingredient> cross = NonNullList.withSize(CROSS_KEYS.length, Ingredient.EMPTY);
            for (int i = 0; i < CROSS_KEYS.length; i++) {
                cross.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
            int craftTime = buf.readVarInt();
            return new JewelersBenchRecipe(chain, cross, result, craftTime);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buf, JewelersBenchRecipe recipe) {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.chain);
            // Writes every list entry while the reader always reads CROSS_KEYS.length of them, so
            // the list must hold exactly five.
            for (Ingredient cross : recipe.cross) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, cross);
            }
            ItemStack.STREAM_CODEC.encode(buf, recipe.result);
            // Written as a VarInt, matching readVarInt in fromNetwork.
            buf.writeVarInt(recipe.craftTime);
        }
    }
}
