// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.EntityModelSet: layer definitions by location, baked on demand.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>(LayerDefinitions.createRoots());

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.bakeRoot();
    }
    /**
     * Minecraft's set has no such method; its map is rebuilt only when resources reload.
     */
    public void register(ModelLayerLocation location, LayerDefinition definition) { roots.put(location, definition); }
}
