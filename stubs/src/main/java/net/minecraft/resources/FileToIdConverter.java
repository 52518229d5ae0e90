// Stand-in for Minecraft 1.21.1's net.minecraft.resources.FileToIdConverter: plain, for running JalnoVel here.
package net.minecraft.resources;

public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) { this.prefix = prefix; this.extension = extension; }

    public static FileToIdConverter json(String prefix) { return new FileToIdConverter(prefix, ".json"); }

    /** ns:path -> ns:prefix/path.ext */
    public ResourceLocation idToFile(ResourceLocation id) { return id.withPath(prefix + "/" + id.getPath() + extension); }
}
