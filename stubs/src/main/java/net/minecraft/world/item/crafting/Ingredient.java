// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.Ingredient: plain, for running JalnoVel here.
// JSON: {"item": id} or {"tag": id}, or an array of those; an item matches when it is one of the listed items or in a listed tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class Ingredient implements Predicate<ItemStack> {
    /** One entry of an ingredient: an item or an item tag. */
    public record Value(@Nullable Item item, @Nullable TagKey<Item> tag) {
        boolean test(ItemStack stack) { return item != null ? stack.is(item) : stack.is(tag); }
        List<ItemStack> items() {
            if (item != null) return List.of(new ItemStack(item));
            List<ItemStack> list = new ArrayList<>();
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) list.add(new ItemStack(h.value()));
            return list;
        }
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            if (item != null) o.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString()); else o.addProperty("tag", tag.location().toString());
            return o;
        }
    }

    public static final Ingredient EMPTY = new Ingredient(List.of());
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ing) -> {
                ItemStack[] items = ing.getItems();
                buf.writeVarInt(items.length);
                for (ItemStack s : items) ItemStack.STREAM_CODEC.encode(buf, s);
            },
            buf -> {
                int n = buf.readVarInt();
                List<Value> values = new ArrayList<>();
                // Only each stack's item is kept, so getItems on the receiving side gives plain
                // single stacks; the game keeps the sent stacks whole.
                for (int i = 0; i < n; i++) values.add(new Value(ItemStack.STREAM_CODEC.decode(buf).getItem(), null));
                return values.isEmpty() ? EMPTY : new Ingredient(values);
            });

    private final List<Value> values;
    @Nullable private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) { this.values = values; }

    @Override public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        for (Value v : values) if (v.test(stack)) return true;
        return false;
    }
    public ItemStack[] getItems() {
        if (itemStacks == null) itemStacks = values.stream().flatMap(v -> v.items().stream()).toArray(ItemStack[]::new);
        return itemStacks;
    }
    @Override public boolean equals(Object o) { return o instanceof Ingredient i && i.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }

    /**
     * Reads only item and tag entries; with NeoForge the game also takes custom ingredient types,
     * which fail here.
     */
    private static DataResult<Value> value(JsonElement json) {
        if (!json.isJsonObject()) return DataResult.error(() -> "Ingredient entry must be an object: " + json);
        JsonObject o = json.getAsJsonObject();
        if (o.has("item")) {
            ResourceLocation id = ResourceLocation.tryParse(o.get("item").getAsString());
            // The game rejects minecraft:air as an ingredient item; here any registered id passes.
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item '" + o.get("item").getAsString() + "'");
            return DataResult.success(new Value(BuiltInRegistries.ITEM.get(id), null));
        }
        if (o.has("tag")) {
            ResourceLocation id = ResourceLocation.tryParse(o.get("tag").getAsString());
            if (id == null) return DataResult.error(() -> "Bad tag id " + o.get("tag"));
            return DataResult.success(new Value(null, TagKey.create(Registries.ITEM, id)));
        }
        return DataResult.error(() -> "Ingredient entry needs 'item' or 'tag': " + json);
    }
    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return Codec.of(json -> {
            List<JsonElement> entries = new ArrayList<>();
            if (json.isJsonArray()) json.getAsJsonArray().forEach(entries::add); else entries.add(json);
            if (entries.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            List<Value> values = new ArrayList<>();
            for (JsonElement e : entries) {
                DataResult<Value> v = value(e);
                if (v.isError()) return DataResult.error(() -> v.errorMessage().orElse("bad ingredient"));
                values.add(v.getOrThrow());
            }
            return DataResult.success(values.isEmpty() ? EMPTY : new Ingredient(values));
        }, ing -> {
            if (ing.values.size() == 1) return DataResult.success(ing.values.get(0).toJson());
            JsonArray array = new JsonArray();
            ing.values.forEach(v -> array.add(v.toJson()));
            return DataResult.success(array);
        });
    }
}
