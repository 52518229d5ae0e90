// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.PostChain: a post effect read from its JSON; passes are named, not run.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public class PostChain implements AutoCloseable {
    private final String name;
    private final List<String> passes = new ArrayList<>();
    private boolean closed;

    public PostChain(String name, JsonObject json) {
        this.name = name;
        if (json.has("passes")) for (JsonElement e : json.getAsJsonArray("passes")) {
            JsonObject pass = e.getAsJsonObject();
            passes.add(pass.has("name") ? pass.get("name").getAsString() : pass.has("program") ? pass.get("program").getAsString() : "?");
        }
    }
    public String getName() { return name; }
    public List<String> passes() { return passes; }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
