package com.jalnovel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The baked model an amulet item renders with: the tier's chain
 * ({@code item/amulet/chain/...}) merged with the amulet's own pendant
 * ({@code item/amulet/pendant/...}) into one model. In the GUI the plain icon model is used
 * instead.
 *
 * <p>Quads are pooled from both parts at construction and handed to the normal baked-quad
 * render path.</p>
 */
public class AmuletItemModel implements BakedModel {

    private final BakedModel icon;
    private final BakedModel chain;

    private final List<BakedQuad> quads;
    private final Map<Direction, List<BakedQuad>> culledQuads = new EnumMap<>(Direction.class);

    public AmuletItemModel(BakedModel icon, BakedModel chain, BakedModel pendant) {
        this.icon = icon;
        this.chain = chain;
        // A fixed seed makes the pooled quads the same on every bake.
        RandomSource random = RandomSource.create(42);
        // The side-less list holds the unculled quads; all six side lists are built here too, so
        // getQuads never builds lists while rendering.
        this.quads = merge(chain, pendant, null, random);
        for (Direction side : Direction.values()) {
            culledQuads.put(side, merge(chain, pendant, side, random));
        }
    }

    // Asking each part for its own quads per side keeps per-face culling intact.
    private static List<BakedQuad> merge(BakedModel first, BakedModel second, @Nullable Direction side,
            RandomSource random) {
        List<BakedQuad> merged = new ArrayList<>(first.getQuads(null, side, random));
        merged.addAll(second.getQuads(null, side, random));
        // An immutable copy, so callers can't change the shared lists.
        return List.copyOf(merged);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        // Every Direction has an entry, so a non-null side never yields null.
        return side == null ? quads : culledQuads.get(side);
    }

    @Override
    public boolean usesBlockLight() {
        // Lighting follows the icon model even though the quads come from the chain and pendant.
        return icon.usesBlockLight();
    }

    @Override
    public boolean useAmbientOcclusion() {
        return false;
    }

    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return icon.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        // The chain holds the display transforms of the merged model.
        return chain.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        // EMPTY means item property overrides of the parts are never consulted.
        return ItemOverrides.EMPTY;
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack, boolean applyLeftHandTransform) {
        // The GUI shows the plain icon; every other context draws the merged model with the
        // chain's display transforms.
        if (transformType == ItemDisplayContext.GUI) {
            // Returns whatever model the icon resolves to, so the merged quads are never drawn in
            // the GUI.
            return icon.applyTransform(transformType, poseStack, applyLeftHandTransform);
        }
        getTransforms().getTransform(transformType).apply(applyLeftHandTransform, poseStack);
        // Returning this makes the renderer draw the pooled quads under the chain transform just
        // applied.
        return this;
    }
}
