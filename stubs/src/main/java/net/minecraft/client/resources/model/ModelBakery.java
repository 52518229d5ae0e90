// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelBakery: where model files live.
package net.minecraft.client.resources.model;

import net.minecraft.resources.FileToIdConverter;

public class ModelBakery {
    public static final FileToIdConverter MODEL_LISTER = FileToIdConverter.json("models");
}
