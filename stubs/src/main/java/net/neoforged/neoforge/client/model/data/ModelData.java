// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.model.data.ModelData: extra model properties (none here).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
    private ModelData() {}
}
