// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelManager: bakes JSON models from assets/, plain.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModelManager");
    private final TextureAtlas blockAtlas = new TextureAtlas();
    private final BakedModel missing = new SimpleBakedModel(List.of(), false, false,
            blockAtlas.getSprite(ResourceLocation.withDefaultNamespace("missingno")), ItemTransforms.NO_TRANSFORMS);
    private Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, missing); }
    public BakedModel getMissingModel() { return missing; }
    /**
     * Any location gets the block atlas here; Minecraft returns the atlas registered under that
     * location.
     */
    public TextureAtlas getAtlas(ResourceLocation location) { return blockAtlas; }

    /** Bakes the inventory model of each item id and each extra model; a mod's own missing model is logged as an error. */
    public Map<ModelResourceLocation, BakedModel> bake(Collection<ResourceLocation> itemIds, Collection<ModelResourceLocation> extra) {
        Map<ModelResourceLocation, BakedModel> out = new HashMap<>();
        for (ResourceLocation item : itemIds) {
            BakedModel m = bake(ResourceLocation.fromNamespaceAndPath(item.getNamespace(), "item/" + item.getPath()));
            if (m != null) out.put(ModelResourceLocation.inventory(item), m);
        }
        for (ModelResourceLocation id : extra) {
            BakedModel m = bake(id.id());
            if (m != null) out.put(id, m);
        }
        return out;
    }
    public void setModels(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

    @Nullable private static JsonObject read(ResourceLocation model) {
        String path = "assets/" + model.getNamespace() + "/" + ModelBakery.MODEL_LISTER.idToFile(model).getPath();
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                if (!"minecraft".equals(model.getNamespace())) LOGGER.error("Missing model {} ({})", model, path);
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.error("Unreadable model {}", model, e);
            return null;
        }
    }

    @Nullable public BakedModel bake(ResourceLocation model) {
        JsonObject json = read(model);
        if (json == null) return null;
        Map<String, String> textures = new HashMap<>();
        Map<ItemDisplayContext, ItemTransform> display = new EnumMap<>(ItemDisplayContext.class);
        JsonArray elements = null;
        boolean generated = false;
        String vanillaParent = null;
        // Parents are read from classpath assets only, and the ambientocclusion and gui_light keys
        // that Minecraft reads are ignored.
        for (int depth = 0; json != null && depth < 16; depth++) {
            if (json.has("textures")) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("textures").entrySet())
                textures.putIfAbsent(e.getKey(), e.getValue().getAsString());
            if (elements == null && json.has("elements")) elements = json.getAsJsonArray("elements");
            if (json.has("display")) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("display").entrySet()) {
                ItemDisplayContext ctx = context(e.getKey());
                if (ctx != null && !display.containsKey(ctx)) display.put(ctx, transform(e.getValue().getAsJsonObject()));
            }
            if (!json.has("parent")) break;
            ResourceLocation parent = ResourceLocation.parse(json.get("parent").getAsString());
            if (parent.getPath().equals("item/generated") || parent.getPath().equals("builtin/generated")) { generated = true; break; }
            json = read(parent);
            if (json == null && "minecraft".equals(parent.getNamespace())) vanillaParent = parent.getPath();
        }
        if (elements == null && !generated && textures.containsKey("layer0")) generated = true;
        List<BakedQuad> quads = new ArrayList<>();
        if (elements != null) {
            for (JsonElement el : elements) {
                JsonObject o = el.getAsJsonObject();
                float[] from = floats(o.getAsJsonArray("from")), to = floats(o.getAsJsonArray("to"));
                // Element rotation and each face's uv, cullface and rotation are not read, so
                // every face covers the whole sprite.
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("faces").entrySet()) {
                    JsonObject face = f.getValue().getAsJsonObject();
                    Direction dir = Direction.byName(f.getKey());
                    int tint = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
                    quads.add(quad(from, to, dir, tint, sprite(resolve(textures, face.get("texture").getAsString()))));
                }
            }
        } else if (vanillaParent != null && vanillaParent.startsWith("block/") && !textures.isEmpty()) {
            for (Direction d : Direction.values()) {
                String face = textures.containsKey(d.getName()) ? "#" + d.getName() : textures.containsKey("all") ? "#all"
                        : textures.containsKey("side") && d.getAxis() != Direction.Axis.Y ? "#side" : textures.containsKey("particle") ? "#particle"
                        : "#" + textures.keySet().iterator().next();
                quads.add(quad(new float[] {0, 0, 0}, new float[] {16, 16, 16}, d, -1, sprite(resolve(textures, face))));
            }
        } else if (generated) {
            for (int layer = 0; textures.containsKey("layer" + layer); layer++) {
                TextureAtlasSprite s = sprite(resolve(textures, "#layer" + layer));
                quads.add(quad(new float[] {0, 0, 7.5F}, new float[] {16, 16, 8.5F}, Direction.SOUTH, layer, s));
                quads.add(quad(new float[] {0, 0, 7.5F}, new float[] {16, 16, 8.5F}, Direction.NORTH, layer, s));
            }
        }
        String particle = textures.containsKey("particle") ? resolve(textures, "#particle") : textures.containsKey("layer0") ? resolve(textures, "#layer0") : "missingno";
        return new SimpleBakedModel(List.copyOf(quads), elements != null, elements != null, sprite(particle), new ItemTransforms(display));
    }

    private static String resolve(Map<String, String> textures, String ref) {
        for (int i = 0; ref.startsWith("#") && i < 8; i++) ref = textures.getOrDefault(ref.substring(1), "missingno");
        return ref;
    }
    private TextureAtlasSprite sprite(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        RenderType.checkAsset(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        return blockAtlas.getSprite(id);
    }
    private static float[] floats(JsonArray a) { return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()}; }
    private static ItemTransform transform(JsonObject o) {
        Vector3f r = o.has("rotation") ? vec(o.getAsJsonArray("rotation")) : new Vector3f();
        // Unlike Minecraft, translation and scale are not clamped, which there limits them to 5
        // and 4 either way.
        Vector3f t = o.has("translation") ? vec(o.getAsJsonArray("translation")).mul(1 / 16F) : new Vector3f();
        Vector3f s = o.has("scale") ? vec(o.getAsJsonArray("scale")) : new Vector3f(1, 1, 1);
        return new ItemTransform(r, t, s);
    }
    private static Vector3f vec(JsonArray a) { float[] f = floats(a); return new Vector3f(f[0], f[1], f[2]); }
    @Nullable private static ItemDisplayContext context(String name) {
        for (ItemDisplayContext c : ItemDisplayContext.values()) {
            String n = c.name().toLowerCase(java.util.Locale.ROOT).replace("_person_", "person_").replace("_hand", "hand");
            if (n.equals(name)) return c;
        }
        return null;
    }

    /** A face of the box from..to (in 1/16 block) on the given side, 4 vertices of 8 ints. */
    public static BakedQuad quad(float[] from, float[] to, Direction dir, int tint, TextureAtlasSprite sprite) {
        float x0 = from[0] / 16, y0 = from[1] / 16, z0 = from[2] / 16, x1 = to[0] / 16, y1 = to[1] / 16, z1 = to[2] / 16;
        float[][] c = switch (dir) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        // UVs stay 0 to 1 instead of being mapped into the sprite's region of the atlas as
        // Minecraft's face baking does.
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            data[i * 8] = Float.floatToRawIntBits(c[i][0]); data[i * 8 + 1] = Float.floatToRawIntBits(c[i][1]);
            data[i * 8 + 2] = Float.floatToRawIntBits(c[i][2]); data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(uv[i][0]); data[i * 8 + 5] = Float.floatToRawIntBits(uv[i][1]);
        }
        return new BakedQuad(data, tint, dir, sprite, true);
    }
}
