// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language: plain, for running JalnoVel here.
// Holds the en_us strings of every assets/<ns>/lang/en_us.json on the classpath, read by load(ClassLoader).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.util.ClasspathResources;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> strings;

    protected Language(Map<String, String> strings) { this.strings = strings; }

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    /** Reads assets/<ns>/lang/en_us.json from every classpath root and makes it the current language. */
    public static Language load(ClassLoader loader) {
        Map<String, String> strings = new HashMap<>();
        ClasspathResources.forEach(loader, "assets", (path, in) -> {
            String[] parts = path.split("/");
            if (parts.length == 3 && parts[1].equals("lang") && parts[2].equals("en_us.json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    strings.put(e.getKey(), e.getValue().getAsString());
                }
            }
        });
        Language language = new Language(Map.copyOf(strings));
        inject(language);
        return language;
    }

    public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }
}
