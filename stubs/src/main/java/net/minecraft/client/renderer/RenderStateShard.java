// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderStateShard: named state pieces; GL setup ignored.
package net.minecraft.client.renderer;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState, clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name; this.setupState = setupState; this.clearState = clearState;
    }
    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }
    @Override public String toString() { return name; }

    /**
     * Every shard built with this empty action has no-op setup and clear. Minecraft's shards
     * change OpenGL state such as blending, depth test and culling.
     */
    private static final Runnable NONE = () -> {};

    public static class BooleanStateShard extends RenderStateShard {
        public BooleanStateShard(String name, Runnable s, Runnable c) { super(name, s, c); }
    }
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable s, Runnable c) { super(name, s, c); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard() { super("shader", NONE, NONE); }
    }
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable s, Runnable c) { super("texture", s, c); }
        EmptyTextureStateShard() { super("no_texture", NONE, NONE); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }
    public static class TextureStateShard extends EmptyTextureStateShard {
        protected final Optional<ResourceLocation> texture;
        /**
         * Unlike Minecraft, which binds the texture with these filter settings, this stub ignores
         * the blur and mipmap flags.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(NONE, NONE); this.texture = Optional.of(texture);
        }
        @Override protected Optional<ResourceLocation> cutoutTexture() { return texture; }
        @Override public String toString() { return "texture[" + texture.get() + "]"; }
    }
    public static class MultiTextureStateShard extends EmptyTextureStateShard {
        private final java.util.List<ResourceLocation> textures;
        MultiTextureStateShard(java.util.List<ResourceLocation> textures) { super(NONE, NONE); this.textures = textures; }
        public static Builder builder() { return new Builder(); }
        @Override protected Optional<ResourceLocation> cutoutTexture() { return textures.stream().findFirst(); }
        public static final class Builder {
            private final java.util.List<ResourceLocation> list = new java.util.ArrayList<>();
            public Builder add(ResourceLocation texture, boolean blur, boolean mipmap) { list.add(texture); return this; }
            public MultiTextureStateShard build() { return new MultiTextureStateShard(java.util.List.copyOf(list)); }
        }
    }
    public static class LightmapStateShard extends BooleanStateShard {
        /**
         * The on flag is ignored, so this shard is the same whether the lightmap is enabled or
         * not, unlike Minecraft. The overlay and cull shards below do the same.
         */
        public LightmapStateShard(boolean on) { super("lightmap", NONE, NONE); }
    }
    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean on) { super("overlay", NONE, NONE); }
    }
    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean on) { super("cull", NONE, NONE); }
    }
    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The comparison function is ignored and only named, where Minecraft sets it as the OpenGL
         * depth function.
         */
        public DepthTestStateShard(String fn, int func) { super("depth_test[" + fn + "]", NONE, NONE); }
    }
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask[" + color + "," + depth + "]", NONE, NONE); }
    }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NONE, NONE);
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", NONE, NONE);
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NONE, NONE);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NONE, NONE);

    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_TEX_COLOR_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_END_PORTAL_SHADER = new ShaderStateShard();

    protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
}
