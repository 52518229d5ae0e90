// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.SimpleBakedModel: quads by side, plain.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final boolean gui3d, blockLight;
    private final TextureAtlasSprite particle;
    private final ItemTransforms transforms;

    public SimpleBakedModel(List<BakedQuad> quads, boolean gui3d, boolean blockLight, TextureAtlasSprite particle, ItemTransforms transforms) {
        this.quads = quads; this.gui3d = gui3d; this.blockLight = blockLight; this.particle = particle; this.transforms = transforms;
    }
    /** All quads are unculled (side null). */
    @Override public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        // Side lists are always empty; Minecraft keeps culled faces per side.
        return side == null ? quads : List.of();
    }
    /**
     * Always true here; Minecraft uses the model's ambientocclusion flag.
     */
    @Override public boolean useAmbientOcclusion() { return true; }
    @Override public boolean isGui3d() { return gui3d; }
    @Override public boolean usesBlockLight() { return blockLight; }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return particle; }
    @Override public ItemTransforms getTransforms() { return transforms; }
    @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
}
