// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderStateShard: named state pieces; GL setup ignored.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;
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

    private static final Runnable NONE = () -> {};

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;
        public BooleanStateShard(String name, Runnable s, Runnable c, boolean enabled) { super(name, s, c); this.enabled = enabled; }
    }
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable s, Runnable c) { super(name, s, c); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", NONE, NONE); }
        public ShaderStateShard() { super("shader", NONE, NONE); }
    }
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable s, Runnable c) { super("texture", s, c); }
        EmptyTextureStateShard() { super("no_texture", NONE, NONE); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }
    public static class TextureStateShard extends EmptyTextureStateShard {
        protected final Optional<ResourceLocation> texture;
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
        public java.util.List<ResourceLocation> textures() { return textures; }
        public static final class Builder {
            private final java.util.List<ResourceLocation> list = new java.util.ArrayList<>();
            public Builder add(ResourceLocation texture, boolean blur, boolean mipmap) { list.add(texture); return this; }
            public MultiTextureStateShard build() { return new MultiTextureStateShard(java.util.List.copyOf(list)); }
        }
    }
    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean on) { super("lightmap", NONE, NONE, on); }
    }
    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean on) { super("overlay", NONE, NONE, on); }
    }
    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean on) { super("cull", NONE, NONE, on); }
    }
    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String fn, int func) { super("depth_test[" + fn + "]", NONE, NONE); }
    }
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask[" + color + "," + depth + "]", NONE, NONE); }
    }
    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable s, Runnable c) { super(name, s, c); }
    }
    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable s, Runnable c) { super(name, s, c); }
    }
    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(java.util.OptionalDouble width) { super("line_width", NONE, NONE); }
    }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NONE, NONE);
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", NONE, NONE);
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NONE, NONE);
    protected static final TransparencyStateShard GLINT_TRANSPARENCY = new TransparencyStateShard("glint_transparency", NONE, NONE);
    protected static final TransparencyStateShard CRUMBLING_TRANSPARENCY = new TransparencyStateShard("crumbling_transparency", NONE, NONE);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NONE, NONE);

    protected static final ShaderStateShard NO_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_TEX_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_TEX_COLOR_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_COLOR_LIGHTMAP_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard POSITION_COLOR_TEX_LIGHTMAP_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_SOLID_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_BEACON_BEAM_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_ENERGY_SWIRL_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_END_PORTAL_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_END_GATEWAY_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_GUI_OVERLAY_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_TRANSLUCENT_SHADER = new ShaderStateShard();

    protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    protected static final TextureStateShard BLOCK_SHEET = new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, false);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    protected static final CullStateShard CULL = new CullStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    protected static final DepthTestStateShard EQUAL_DEPTH_TEST = new DepthTestStateShard("==", 514);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    protected static final DepthTestStateShard GREATER_DEPTH_TEST = new DepthTestStateShard(">", 516);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);
    protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", NONE, NONE);
    protected static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering", NONE, NONE);
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", NONE, NONE);
    protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", NONE, NONE);
    protected static final OutputStateShard OUTLINE_TARGET = new OutputStateShard("outline_target", NONE, NONE);
    protected static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target", NONE, NONE);
    protected static final OutputStateShard PARTICLES_TARGET = new OutputStateShard("particles_target", NONE, NONE);
    protected static final OutputStateShard WEATHER_TARGET = new OutputStateShard("weather_target", NONE, NONE);
    protected static final OutputStateShard CLOUDS_TARGET = new OutputStateShard("clouds_target", NONE, NONE);
    protected static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target", NONE, NONE);
    protected static final LineStateShard DEFAULT_LINE = new LineStateShard(java.util.OptionalDouble.of(1.0));
}
