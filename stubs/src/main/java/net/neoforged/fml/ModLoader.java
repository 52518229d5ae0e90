// Stand-in for FML's net.neoforged.fml.ModLoader: plain, for running JalnoVel here.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.ModsToml;
import net.neoforged.neoforge.common.NeoForge;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the mods on the class path as FML does: reads each META-INF/neoforge.mods.toml, finds the @Mod and
 * @EventBusSubscriber classes of its class-path root with ASM, constructs the @Mod class with its mod bus and
 * ModContainer, and adds each static @SubscribeEvent method of the subscribers to the mod bus (IModBusEvent events)
 * or to NeoForge.EVENT_BUS.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD_DESC = "L" + Mod.class.getName().replace('.', '/') + ";";
    private static final String SUBSCRIBER_DESC = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();

    private ModLoader() {}

    public static Collection<ModContainer> getMods() { return Collections.unmodifiableCollection(MODS.values()); }

    /** Loads every mod on the class path once; later calls return the loaded mods. */
    public static synchronized Collection<ModContainer> loadMods() {
        if (!MODS.isEmpty()) return getMods();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (ModsToml toml : ModsToml.findAll(loader)) {
            List<Map<String, Object>> mods = toml.list("mods");
            if (mods.isEmpty()) continue;
            Map<String, List<String>> inRoot = scan(root(toml.url()));
            Map<String, List<String>> found = mods.stream().allMatch(m -> inRoot.get("mod").contains(String.valueOf(m.get("modId"))))
                    ? inRoot : scanClassPath(); // classes and resources in different roots (an IDE-like layout)
            if (mods.size() == 1) found.computeIfAbsent("sub:" + mods.get(0).get("modId"), k -> new ArrayList<>()).addAll(found.get("sub:"));
            for (Map<String, Object> info : mods) load(String.valueOf(info.get("modId")), found, loader);
        }
        return getMods();
    }

    /** Posts an event on each loaded mod's bus. */
    public static <T extends Event & IModBusEvent> T postEvent(T event) {
        MODS.values().forEach(mod -> mod.getEventBus().post(event));
        return event;
    }

    private static void load(String modId, Map<String, List<String>> found, ClassLoader loader) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.put(modId, container);
        try {
            for (String name : found.get("mod:" + modId)) {
                Class<?> modClass = Class.forName(name, true, loader);
                construct(modClass, container);
                LOGGER.info("Constructed mod {} ({})", modId, name);
            }
            int listeners = 0;
            for (String name : found.get("sub:" + modId)) listeners += subscribe(Class.forName(name, false, loader), modBus);
            LOGGER.info("Registered {} event subscribers of {} with {} listeners", found.get("sub:" + modId).size(), modId, listeners);
        } catch (ReflectiveOperationException e) {
            // Failures throw IllegalStateException at once; FML instead gathers loading errors and
            // reports them as a ModLoadingException.
            throw new IllegalStateException("Failed to load mod " + modId, e);
        }
    }

    private static Object construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else ok = false;
            }
            if (ok) {
                try {
                    return ctor.newInstance(args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException("Mod constructor of " + modClass.getName() + " failed", e.getCause());
                }
            }
        }
        throw new IllegalStateException(modClass + " has no public constructor taking (IEventBus, ModContainer, Dist)");
    }

    /** Adds each static @SubscribeEvent method of the class to the bus its event belongs to; returns how many. */
    @SuppressWarnings("unchecked")
    private static int subscribe(Class<?> subscriber, IEventBus modBus) throws IllegalAccessException {
        EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
        if (info != null && !Arrays.asList(info.value()).contains(FMLEnvironment.dist)) return 0;
        int count = 0;
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must be static with one Event parameter");
            }
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            MethodHandle handle = MethodHandles.lookup().unreflect(method);
            Consumer<Event> call = event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            };
            // The event type's IModBusEvent marker picks the bus here, and the annotation's bus
            // setting is not read, whereas FML for NeoForge 21.1 routes each subscriber class by
            // that setting.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(sub.priority(), sub.receiveCanceled(), type, call);
            count++;
        }
        return count;
    }

    private static Path root(URL toml) {
        try {
            if (toml.getProtocol().equals("jar")) return Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot locate " + toml, e);
        }
    }

    private static Map<String, List<String>> scanClassPath() {
        Map<String, List<String>> found = newFound();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Path.of(entry);
            if (Files.exists(path)) scan(path).forEach((k, v) -> found.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        }
        return found;
    }

    private static Map<String, List<String>> newFound() {
        Map<String, List<String>> found = new HashMap<>() {
            @Override public List<String> get(Object key) { return getOrDefault(key, List.of()); }
        };
        found.put("mod", new ArrayList<>());
        return found;
    }

    /** The @Mod classes ("mod:ID", and the ids under "mod") and @EventBusSubscriber classes ("sub:MODID") of a directory or jar. */
    private static Map<String, List<String>> scan(Path root) {
        Map<String, List<String>> found = newFound();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        try (InputStream in = Files.newInputStream(file)) { read(in, found); }
                    }
                }
            } else if (root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (var entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class") && !entry.getName().contains("-info")) {
                            try (InputStream in = jar.getInputStream(entry)) { read(in, found); }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
        return found;
    }

    private static void read(InputStream in, Map<String, List<String>> found) throws IOException {
        ClassReader reader = new ClassReader(in);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                boolean mod = descriptor.equals(MOD_DESC);
                if (!mod && !descriptor.equals(SUBSCRIBER_DESC)) return null;
                String[] modId = {""};
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String key, Object value) {
                        if (key.equals(mod ? "value" : "modid")) modId[0] = String.valueOf(value);
                    }

                    @Override public void visitEnd() {
                        if (mod) found.get("mod").add(modId[0]);
                        found.computeIfAbsent((mod ? "mod:" : "sub:") + modId[0], k -> new ArrayList<>()).add(name);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
