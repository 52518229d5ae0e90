// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayers: the vanilla layers the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_SLIM_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player_slim"), "inner_armor");
    public static final ModelLayerLocation PLAYER_SLIM_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player_slim"), "outer_armor");
    public static final ModelLayerLocation BOOK = main("book");
    public static final ModelLayerLocation BEE = main("bee");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private static ModelLayerLocation main(String name) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main"); }
}
