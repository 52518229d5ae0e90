// Stand-in for the tag loading of Minecraft 1.21.1 (net.minecraft.tags.TagLoader): plain, for running JalnoVel here.
// load(ClassLoader) reads every data/<ns>/tags/<registry path>/<name>.json on the classpath, resolves "#ns:tag"
// references, and keeps each tag's members as ids; TagKey/Holder/is(TagKey) ask it.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ClasspathResources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TagLoader {
    private static final Map<String, Map<ResourceLocation, List<String>>> RAW = new HashMap<>();
    private static final Map<String, Map<ResourceLocation, Set<ResourceLocation>>> RESOLVED = new HashMap<>();

    private TagLoader() {}

    /** Reads all tag files on the loader's classpath (adding to what was read before) and resolves the tags. */
    public static synchronized void load(ClassLoader loader) {
        // Only data/ resources seen through the given class loader are read; Minecraft loads tags
        // from every enabled data pack, the world's datapacks folder included.
        ClasspathResources.forEach(loader, "data", (path, in) -> { if (path.endsWith(".json")) read(path, in); });
        RESOLVED.clear();
    }

    /** {@code rel} is "<ns>/tags/<registry path>/<name>.json"; other data files are skipped. */
    private static void read(String rel, InputStream in) {
        String[] parts = rel.split("/", 3);
        if (parts.length < 3 || !parts[1].equals("tags")) return;
        String rest = parts[2].substring(0, parts[2].length() - 5);
        int cut = rest.startsWith("worldgen/") ? rest.indexOf('/', 9) : rest.indexOf('/');
        if (cut < 0) return;
        String registry = singular(rest.substring(0, cut));
        ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(parts[0], rest.substring(cut + 1));
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> entries = RAW.computeIfAbsent(registry, k -> new HashMap<>()).computeIfAbsent(tag, k -> new ArrayList<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
        // An object entry gives only its "id" and any "required" flag is ignored, so optional and
        // required entries are kept alike, and no id is checked against its registry; Minecraft
        // skips a missing optional entry and fails the tag on a missing required one.
        for (JsonElement v : json.getAsJsonArray("values")) entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
    }

    private static String singular(String dir) {
        return switch (dir) {
            case "blocks" -> "block"; case "items" -> "item"; case "entity_types" -> "entity_type";
            case "fluids" -> "fluid"; case "game_events" -> "game_event"; default -> dir;
        };
    }

    private static Set<ResourceLocation> resolve(String registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Map<ResourceLocation, Set<ResourceLocation>> done = RESOLVED.computeIfAbsent(registry, k -> new HashMap<>());
        Set<ResourceLocation> have = done.get(tag);
        if (have != null) return have;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (visiting.add(tag)) {
            for (String entry : RAW.getOrDefault(registry, Map.of()).getOrDefault(tag, List.of())) {
                if (entry.startsWith("#")) out.addAll(resolve(registry, ResourceLocation.parse(entry.substring(1)), visiting));
                else out.add(ResourceLocation.parse(entry));
            }
            visiting.remove(tag);
        }
        done.put(tag, Collections.unmodifiableSet(out));
        return out;
    }

    private static String path(ResourceKey<?> registry) { return registry.location().getPath(); }

    public static synchronized Set<ResourceLocation> members(TagKey<?> tag) { return resolve(path(tag.registry()), tag.location(), new HashSet<>()); }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return id != null && members(tag).contains(id); }
}
