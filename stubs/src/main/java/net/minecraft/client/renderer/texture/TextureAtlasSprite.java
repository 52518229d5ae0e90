// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named sprite covering its whole UV square.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation, name;
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) { this.atlasLocation = atlasLocation; this.name = name; }
    public ResourceLocation atlasLocation() { return atlasLocation; }
    public ResourceLocation name() { return name; }
    public float getU0() { return 0.0F; }
    public float getU1() { return 1.0F; }
    public float getV0() { return 0.0F; }
    public float getV1() { return 1.0F; }
    public float getU(float f) { return f; }
    public float getV(float f) { return f; }
    @Override public String toString() { return "Sprite[" + name + "]"; }
}
