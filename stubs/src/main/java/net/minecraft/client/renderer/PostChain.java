// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.PostChain: a post effect, by name; its passes are not run.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;

public class PostChain implements AutoCloseable {
    private final String name;

    public PostChain(String name, JsonObject json) {
        this.name = name;
    }
    public String getName() { return name; }
    @Override public void close() {}
}
