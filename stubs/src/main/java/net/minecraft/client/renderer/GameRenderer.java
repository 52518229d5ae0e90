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
    private boolean effectActive;

    public Camera getMainCamera() { return mainCamera; }
    @Nullable public PostChain currentEffect() { return postEffect; }
    public boolean effectActive() { return effectActive; }

    /** Loads a post chain from assets/&lt;ns&gt;/&lt;path&gt;; a missing or broken file is logged and nothing is loaded. */
    public void loadEffect(ResourceLocation id) {
        shutdownEffect();
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = GameRenderer.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) { LOGGER.error("Failed to load shader: {} (missing {})", id, path); return; }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            postEffect = new PostChain(id.toString(), json);
            effectActive = true;
        } catch (Exception e) {
            LOGGER.error("Failed to parse shader: {}", id, e);
        }
    }
    public void shutdownEffect() {
        if (postEffect != null) postEffect.close();
        postEffect = null;
        effectActive = false;
    }
    public void togglePostEffect() { effectActive = !effectActive; }

    private static final ShaderInstance POSITION = new ShaderInstance("position"), POSITION_COLOR = new ShaderInstance("position_color"),
            POSITION_TEX = new ShaderInstance("position_tex"), POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    public static ShaderInstance getPositionShader() { return POSITION; }
    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }
}
