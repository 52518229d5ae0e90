// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType: named, memoized types; GL state ignored.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RenderType extends RenderStateShard {
    private static final Logger LOGGER = LoggerFactory.getLogger("RenderType");
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private static final Set<ResourceLocation> CHECKED = new HashSet<>();

    /**
     * Format, mode, buffer size, crumbling and sort flags are all dropped here, where Minecraft
     * keeps them on the type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }
    /** The texture this type samples, if any. */
    public Optional<ResourceLocation> texture() { return Optional.empty(); }

    /** Logs once a texture of a mod (not vanilla) that its assets/ lack. */
    void checkTexture() { texture().ifPresent(RenderType::checkAsset); }
    /**
     * Minecraft has nothing like this. The vanilla namespace counts as present without any lookup.
     * Other ids are looked up under assets/ through both class loaders, and each absent id is
     * logged only once per run.
     */
    public static boolean checkAsset(ResourceLocation id) {
        if ("minecraft".equals(id.getNamespace())) return true;
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        boolean present = RenderType.class.getClassLoader().getResource(path) != null
                || Thread.currentThread().getContextClassLoader() != null && Thread.currentThread().getContextClassLoader().getResource(path) != null;
        synchronized (CHECKED) {
            if (!present && CHECKED.add(id)) LOGGER.error("Missing texture or model {} ({})", id, path);
        }
        return present;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /**
     * Unlike Minecraft, no shader, cull or write-mask state is set, so entityCutout,
     * entityCutoutNoCull and armorCutoutNoCull differ only in their name.
     */
    private static RenderType entity(String name, ResourceLocation tex, TransparencyStateShard t, VertexFormat format) {
        return TYPES.computeIfAbsent(name + "[" + tex + "]", k -> create(name, format, VertexFormat.Mode.QUADS, 1536, true, t != NO_TRANSPARENCY,
                CompositeState.builder().setTextureState(new TextureStateShard(tex, false, false)).setTransparencyState(t)
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }
    private static RenderType plain(String name, VertexFormat format, VertexFormat.Mode mode, TransparencyStateShard t) {
        return TYPES.computeIfAbsent(name, k -> create(name, format, mode, 1536, false, t != NO_TRANSPARENCY,
                CompositeState.builder().setTransparencyState(t).createCompositeState(false)));
    }

    public static RenderType entitySolid(ResourceLocation t) { return entity("entity_solid", t, NO_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityCutout(ResourceLocation t) { return entity("entity_cutout", t, NO_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityCutoutNoCull(ResourceLocation t) { return entity("entity_cutout_no_cull", t, NO_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType armorCutoutNoCull(ResourceLocation t) { return entity("armor_cutout_no_cull", t, NO_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityTranslucent(ResourceLocation t) { return entity("entity_translucent", t, TRANSLUCENT_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityTranslucentEmissive(ResourceLocation t) { return entity("entity_translucent_emissive", t, TRANSLUCENT_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType eyes(ResourceLocation t) { return entity("eyes", t, ADDITIVE_TRANSPARENCY, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType gui() { return plain("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, TRANSLUCENT_TRANSPARENCY); }
    public static RenderType guiOverlay() { return plain("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, TRANSLUCENT_TRANSPARENCY); }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                            boolean sort, CompositeState state) {
            super(name, format, mode, bufferSize, crumbling, sort, () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }
        @Override public Optional<ResourceLocation> texture() { return state.textureState.cutoutTexture(); }
        @Override public String toString() { return "RenderType[" + name + ":" + state.textureState + "]"; }
    }

    public static final class CompositeState {
        final EmptyTextureStateShard textureState;
        final java.util.List<RenderStateShard> states;
        CompositeState(EmptyTextureStateShard texture, java.util.List<RenderStateShard> states) {
            this.textureState = texture; this.states = states;
        }
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture = NO_TEXTURE;
            private final Map<Class<?>, RenderStateShard> states = new java.util.LinkedHashMap<>();
            private CompositeStateBuilder put(RenderStateShard s) { states.put(s.getClass(), s); return this; }
            public CompositeStateBuilder setTextureState(EmptyTextureStateShard s) { texture = s; return put(s); }
            public CompositeStateBuilder setShaderState(ShaderStateShard s) { return put(s); }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { return put(s); }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { return put(s); }
            public CompositeStateBuilder setCullState(CullStateShard s) { return put(s); }
            public CompositeStateBuilder setLightmapState(LightmapStateShard s) { return put(s); }
            public CompositeStateBuilder setOverlayState(OverlayStateShard s) { return put(s); }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { return put(s); }
            /**
             * The outline flag is ignored. Only the shards set on the builder are kept, in the
             * order each kind was first set. Minecraft's composite state lists every kind of shard
             * and fills unset kinds with defaults.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(texture, java.util.List.copyOf(states.values()));
            }
        }
    }
}
