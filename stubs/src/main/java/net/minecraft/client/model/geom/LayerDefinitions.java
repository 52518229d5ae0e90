// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.LayerDefinitions: the vanilla layers the mod bakes.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.BeeModel;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    /**
     * Only these layers exist, so baking any other layer throws in EntityModelSet; Minecraft's
     * version defines every known layer and throws if any is missing.
     */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> m = new HashMap<>();
        LayerDefinition inner = LayerDefinition.create(HumanoidArmorModel.createBodyLayer(new CubeDeformation(0.5F)), 64, 32);
        LayerDefinition outer = LayerDefinition.create(HumanoidArmorModel.createBodyLayer(new CubeDeformation(1.0F)), 64, 32);
        m.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        m.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        m.put(ModelLayers.PLAYER_INNER_ARMOR, inner);
        m.put(ModelLayers.PLAYER_OUTER_ARMOR, outer);
        m.put(ModelLayers.PLAYER_SLIM_INNER_ARMOR, inner);
        m.put(ModelLayers.PLAYER_SLIM_OUTER_ARMOR, outer);
        m.put(ModelLayers.BOOK, BookModel.createBodyLayer());
        m.put(ModelLayers.BEE, BeeModel.createBodyLayer());
        m.put(ModelLayers.ZOMBIE, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        return m;
    }
}
