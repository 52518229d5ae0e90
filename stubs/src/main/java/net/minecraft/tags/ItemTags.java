// Stand-in for Minecraft 1.21.1's net.minecraft.tags.ItemTags: plain, for running JalnoVel here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> FLOWERS = create(ResourceLocation.withDefaultNamespace("flowers"));

    public static TagKey<Item> create(ResourceLocation name) { return TagKey.create(Registries.ITEM, name); }
}
