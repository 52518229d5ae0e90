/*
 * The four constants are built once when the class loads; the per-texture types come from four
 * memoized factories, so asking again for a texture returns the same RenderType object. Every type
 * draws quads from a 1536-byte starting buffer. The helpers glow and shade assemble the shared
 * state: both skip face culling and write colour but not depth, glow adding light onto the scene
 * with LIGHTNING_TRANSPARENCY and shade blending by alpha. The depth-test switch in glow is all
 * that separates each xray type from its plain twin.
 */
package com.jalnovel.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.TheEndPortalRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's own render types: additive glows (colour only, textured, or through walls), an
 * alpha-blended shade and the End window. Holder of constants only; it extends RenderType to
 * reach the protected render-state shards.
 */
public final class ModRenderTypes extends RenderType {
    /** Position + colour, added onto what is behind it. */
    public static final RenderType GLOW = create("jalnovel_glow", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true, glow(POSITION_COLOR_SHADER, NO_TEXTURE, true));
    /** {@link #GLOW} drawn over everything, ignoring depth. */
    public static final RenderType GLOW_XRAY = create("jalnovel_glow_xray", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true, glow(POSITION_COLOR_SHADER, NO_TEXTURE, false));
    /** Position + colour, alpha-blended: dark shading. */
    public static final RenderType SHADE_FLAT = create("jalnovel_shade_flat", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true, shade(POSITION_COLOR_SHADER, NO_TEXTURE));
    /** Position only, drawn with the End portal's starfield. */
    public static final RenderType END_WINDOW = create("jalnovel_end_window", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 1536, false, false, CompositeState.builder()
                    .setShaderState(RENDERTYPE_END_PORTAL_SHADER)
                    .setTextureState(MultiTextureStateShard.builder()
                            .add(TheEndPortalRenderer.END_SKY_LOCATION, false, false)
                            .add(TheEndPortalRenderer.END_PORTAL_LOCATION, false, false).build())
                    .createCompositeState(false));

    /**
     * Unlike the other glows this uses the entity vertex format and emissive entity shader with
     * overlay state, so entity models can draw into it with their usual vertex data.
     */
    private static final Function<ResourceLocation, RenderType> GLOW_TEXTURED = memoize(texture ->
            create("jalnovel_glow_textured", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                    CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                            .setTextureState(new TextureStateShard(texture, false, false))
                            .setTransparencyState(LIGHTNING_TRANSPARENCY).setCullState(NO_CULL)
                            .setWriteMaskState(COLOR_WRITE).setOverlayState(OVERLAY).createCompositeState(false)));
    /**
     * Depth-tested, so scenery in front hides it.
     */
    private static final Function<ResourceLocation, RenderType> SKY_GLOW = memoize(texture ->
            create("jalnovel_sky_glow", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
                    glow(POSITION_TEX_COLOR_SHADER, new TextureStateShard(texture, false, false), true)));
    private static final Function<ResourceLocation, RenderType> SKY_GLOW_XRAY = memoize(texture ->
            create("jalnovel_sky_glow_xray", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
                    glow(POSITION_TEX_COLOR_SHADER, new TextureStateShard(texture, false, false), false)));
    /**
     * The same state as SHADE_FLAT, with the texture bound and a UV per vertex.
     */
    private static final Function<ResourceLocation, RenderType> SHADE = memoize(texture ->
            create("jalnovel_shade", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
                    shade(POSITION_TEX_COLOR_SHADER, new TextureStateShard(texture, false, false))));

    private ModRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                           boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, size, crumbling, sort, setup, clear);
    }

    /** Entity vertex format, additive, one type per texture. */
    public static RenderType glowTextured(ResourceLocation texture) {
        return GLOW_TEXTURED.apply(texture);
    }

    /** Position + uv + colour, additive, one type per texture. */
    public static RenderType skyGlow(ResourceLocation texture) {
        return SKY_GLOW.apply(texture);
    }

    /** {@link #skyGlow} drawn over everything, ignoring depth. */
    public static RenderType skyGlowXray(ResourceLocation texture) {
        return SKY_GLOW_XRAY.apply(texture);
    }

    /** Position + uv + colour, alpha-blended, one type per texture. */
    public static RenderType shade(ResourceLocation texture) {
        return SHADE.apply(texture);
    }

    /** One render type per texture, made on first use. */
    private static Function<ResourceLocation, RenderType> memoize(Function<ResourceLocation, RenderType> make) {
        // Each memoize call gets its own map, so the same texture under skyGlow and shade gives
        // two different types.
        Map<ResourceLocation, RenderType> made = new HashMap<>();
        // The first request for a texture calls make; later ones return the stored type, so all
        // draws with that texture share one buffer.
        return texture -> made.computeIfAbsent(texture, make);
    }

    /**
     * depthTest true draws only where nothing nearer is already drawn (LEQUAL); false draws over
     * everything.
     */
    private static CompositeState glow(ShaderStateShard shader, EmptyTextureStateShard texture, boolean depthTest) {
        // COLOR_WRITE leaves the depth buffer untouched, so overlapping glows do not cut each
        // other off.
        return CompositeState.builder().setShaderState(shader).setTextureState(texture)
                .setTransparencyState(LIGHTNING_TRANSPARENCY).setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE)
                .setDepthTestState(depthTest ? LEQUAL_DEPTH_TEST : NO_DEPTH_TEST).createCompositeState(false);
    }

    private static CompositeState shade(ShaderStateShard shader, EmptyTextureStateShard texture) {
        // No depth-test state is set, so shades keep the builder's default, LEQUAL.
        return CompositeState.builder().setShaderState(shader).setTextureState(texture)
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE)
                .createCompositeState(false);
    }
}
