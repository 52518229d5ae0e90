// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer: the main camera and the one post effect.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameRenderer");
    private final Camera mainCamera = new Camera();
    @Nullable private PostChain postEffect;

    public Camera getMainCamera() { return mainCamera; }
    @Nullable public PostChain currentEffect() { return postEffect; }

    /** Loads a post chain from assets/&lt;ns&gt;/&lt;path&gt;; a missing or broken file is logged and nothing is loaded. */
    public void loadEffect(ResourceLocation id) {
        shutdownEffect();
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = GameRenderer.class.getClassLoader();
        // Reads the JSON from the classpath; Minecraft loads post chains through the resource
        // manager, so resource packs can supply or replace them.
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) { LOGGER.error("Failed to load shader: {} (missing {})", id, path); return; }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            postEffect = new PostChain(id.toString(), json);
        } catch (Exception e) {
            LOGGER.error("Failed to parse shader: {}", id, e);
        }
    }
    public void shutdownEffect() {
        if (postEffect != null) postEffect.close();
        postEffect = null;
    }
}
