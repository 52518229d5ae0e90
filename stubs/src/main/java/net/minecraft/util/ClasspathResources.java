// Stand-in helper (no Minecraft counterpart), for running JalnoVel here: walks the files under a top folder
// ("data", "assets") in every classpath root of a class loader, directories and jars alike.
package net.minecraft.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    private ClasspathResources() {}

    public interface Visitor { void visit(String relativePath, InputStream in) throws IOException; }

    /** Calls the visitor with each file's path below {@code top} (with '/' separators) and its content. */
    public static void forEach(ClassLoader loader, String top, Visitor visitor) {
        try {
            for (URL root : Collections.list(loader.getResources(top))) {
                if (root.getProtocol().equals("file")) {
                    Path dir = Paths.get(root.toURI());
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(dir)) { files = walk.filter(Files::isRegularFile).sorted().toList(); }
                    for (Path f : files) {
                        try (InputStream in = Files.newInputStream(f)) { visitor.visit(dir.relativize(f).toString().replace('\\', '/'), in); }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (!e.isDirectory() && e.getName().startsWith(top + "/")) {
                            try (InputStream in = jar.getInputStream(e)) { visitor.visit(e.getName().substring(top.length() + 1), in); }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
