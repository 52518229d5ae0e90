// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.EnchantTableRenderer: the book material.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;

public class EnchantTableRenderer {
    public static final Material BOOK_LOCATION = new Material(TextureAtlas.LOCATION_BLOCKS);
}
