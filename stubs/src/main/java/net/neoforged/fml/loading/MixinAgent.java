// Stand-in for the Mixin runtime FML runs (accessor and invoker mixins only): a java agent, plain, for running JalnoVel here.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

/**
 * Reads the mixin configs the mods.toml files name and, when a mixin's target class loads, adds the mixin interface
 * to it and implements each {@code @Accessor} (get or set the named field) and {@code @Invoker} (call the named method).
 * Start the JVM with {@code -javaagent:<stubs jar>}, or call {@link #selfAttach()} before any mixin target loads.
 */
public final class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

    /** Mixin interfaces by target class (internal names). */
    static final Map<String, List<ClassNode>> BY_TARGET = new HashMap<>();
    public static volatile boolean installed;

    public static void premain(String args, Instrumentation inst) { install(inst); }

    public static void agentmain(String args, Instrumentation inst) { install(inst); }

    /**
     * Installs the agent into this JVM when it was started without -javaagent: a short-lived JVM attaches a
     * manifest-only agent jar to this one (the classes are already on the class path). True once installed.
     */
    public static boolean selfAttach() {
        if (installed) return true;
        try {
            Path jar = Files.createTempFile("mixin-agent", ".jar");
            jar.toFile().deleteOnExit();
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().putValue("Agent-Class", MixinAgent.class.getName());
            new JarOutputStream(Files.newOutputStream(jar), manifest).close();
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            Process attach = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MixinAgent.class.getName(),
                    String.valueOf(ProcessHandle.current().pid()), jar.toString()).inheritIO().start();
            attach.waitFor(60, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            System.err.println("[MixinAgent] could not attach: " + e);
        }
        return installed;
    }

    /** The attaching JVM of selfAttach: {@code <pid> <agent jar>}. */
    public static void main(String[] args) throws Exception {
        Class<?> vm = Class.forName("com.sun.tools.attach.VirtualMachine");
        Object machine = vm.getMethod("attach", String.class).invoke(null, args[0]);
        vm.getMethod("loadAgent", String.class).invoke(machine, args[1]);
        vm.getMethod("detach").invoke(machine);
    }

    private static synchronized void install(Instrumentation inst) {
        if (installed) return;
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (ModsToml toml : ModsToml.findAll(loader)) {
            for (String config : toml.mixinConfigs()) {
                try {
                    readConfig(loader, config);
                } catch (RuntimeException e) {
                    System.err.println("[MixinAgent] skipping mixin config " + config + ": " + e.getMessage());
                }
            }
        }
        for (Class<?> loaded : inst.getAllLoadedClasses()) {
            if (BY_TARGET.containsKey(loaded.getName().replace('.', '/'))) System.err.println("[MixinAgent] " + loaded.getName() + " loaded before the agent: its mixins are not applied");
        }
        inst.addTransformer(new MixinAgent());
        installed = true;
    }

    private static void readConfig(ClassLoader loader, String config) {
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("Mixin config " + config + " not found");
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only package and the mixins, client and server lists are read, so refmap, plugin,
            // priority and the other config keys have no effect here, unlike in Mixin.
            String pkg = json.get("package").getAsString();
            List<String> sections = new ArrayList<>(List.of("mixins"));
            if (FMLEnvironment.dist.isClient()) sections.add("client");
            else sections.add("server");
            for (String section : sections) {
                JsonArray names = json.has(section) ? json.getAsJsonArray(section) : new JsonArray();
                for (var name : names) addMixin(loader, (pkg + "." + name.getAsString()).replace('.', '/'));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin config " + config, e);
        }
    }

    private static void addMixin(ClassLoader loader, String internalName) throws IOException {
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) throw new IllegalStateException("Mixin class " + internalName + " not found");
            ClassNode mixin = new ClassNode();
            new ClassReader(in).accept(mixin, ClassReader.SKIP_CODE);
            AnnotationNode ann = find(mixin.visibleAnnotations, mixin.invisibleAnnotations, MIXIN);
            if (ann == null) throw new IllegalStateException(internalName + " has no @Mixin");
            for (Object target : values(ann, "value")) BY_TARGET.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
            for (Object target : values(ann, "targets")) BY_TARGET.computeIfAbsent(((String) target).replace('.', '/'), k -> new ArrayList<>()).add(mixin);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> mixins = className == null ? null : BY_TARGET.get(className);
        if (mixins == null || redefined != null) return null;
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, 0);
            for (ClassNode mixin : mixins) apply(mixin, target);
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[MixinAgent] failed to apply mixins to " + className + ": " + t);
            t.printStackTrace();
            return null;
        }
    }

    private static void apply(ClassNode mixin, ClassNode target) {
        if (!target.interfaces.contains(mixin.name)) target.interfaces.add(mixin.name);
        for (MethodNode method : mixin.methods) {
            // Static interface methods are skipped, so static @Accessor and @Invoker methods,
            // which Mixin implements, keep their own bodies here.
            if ((method.access & Opcodes.ACC_STATIC) != 0) continue;
            AnnotationNode accessor = find(method.visibleAnnotations, method.invisibleAnnotations, ACCESSOR);
            AnnotationNode invoker = find(method.visibleAnnotations, method.invisibleAnnotations, INVOKER);
            if (accessor == null && invoker == null) continue;
            MethodNode impl = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC, method.name, method.desc, null, null);
            if (accessor != null) accessor(target, impl, name(accessor, method.name));
            else invoker(target, impl, name(invoker, method.name));
            target.methods.add(impl);
        }
    }

    private static void accessor(ClassNode target, MethodNode impl, String fieldName) {
        Type[] args = Type.getArgumentTypes(impl.desc);
        Type ret = Type.getReturnType(impl.desc);
        FieldNode field = target.fields.stream().filter(f -> f.name.equals(fieldName)).findFirst().orElse(null);
        boolean isStatic = field != null && (field.access & Opcodes.ACC_STATIC) != 0;
        // A field that is not found still gets an access typed from the method's descriptor,
        // whereas Mixin rejects such an accessor when it applies the mixin.
        Type fieldType = field != null ? Type.getType(field.desc) : args.length == 1 ? args[0] : ret;
        InsnList code = impl.instructions;
        if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        if (args.length == 0) {
            code.add(new FieldInsnNode(isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, target.name, fieldName, fieldType.getDescriptor()));
            cast(code, fieldType, ret);
            code.add(new InsnNode(ret.getOpcode(Opcodes.IRETURN)));
        } else {
            code.add(new VarInsnNode(args[0].getOpcode(Opcodes.ILOAD), 1));
            cast(code, args[0], fieldType);
            code.add(new FieldInsnNode(isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, target.name, fieldName, fieldType.getDescriptor()));
            code.add(new InsnNode(Opcodes.RETURN));
        }
    }

    private static void invoker(ClassNode target, MethodNode impl, String methodName) {
        Type[] args = Type.getArgumentTypes(impl.desc);
        MethodNode called = target.methods.stream().filter(m -> m.name.equals(methodName) && m.desc.equals(impl.desc)).findFirst()
                .orElse(target.methods.stream().filter(m -> m.name.equals(methodName) && Type.getArgumentTypes(m.desc).length == args.length).findFirst().orElse(null));
        String desc = called != null ? called.desc : impl.desc;
        int access = called != null ? called.access : 0;
        boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
        Type[] calledArgs = Type.getArgumentTypes(desc);
        InsnList code = impl.instructions;
        if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        int slot = 1;
        for (int i = 0; i < args.length; i++) {
            code.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slot));
            cast(code, args[i], calledArgs[i]);
            slot += args[i].getSize();
        }
        int opcode = isStatic ? Opcodes.INVOKESTATIC : (access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        code.add(new MethodInsnNode(opcode, target.name, methodName, desc, (target.access & Opcodes.ACC_INTERFACE) != 0));
        Type ret = Type.getReturnType(impl.desc);
        cast(code, Type.getReturnType(desc), ret);
        code.add(new InsnNode(ret.getOpcode(Opcodes.IRETURN)));
    }

    private static void cast(InsnList code, Type from, Type to) {
        if (!from.equals(to) && (to.getSort() == Type.OBJECT || to.getSort() == Type.ARRAY)) code.add(new TypeInsnNode(Opcodes.CHECKCAST, to.getInternalName()));
    }

    /** The annotation's value, else the name inferred from the method (getX / isX / setX / callX / invokeX, after any prefix$). */
    private static String name(AnnotationNode ann, String method) {
        List<Object> v = values(ann, "value");
        if (!v.isEmpty() && !((String) v.get(0)).isEmpty()) return (String) v.get(0);
        String base = method.substring(method.lastIndexOf('$') + 1);
        for (String prefix : new String[] {"get", "is", "set", "call", "invoke"}) {
            if (base.startsWith(prefix) && base.length() > prefix.length()) {
                return Character.toLowerCase(base.charAt(prefix.length())) + base.substring(prefix.length() + 1);
            }
        }
        return base;
    }

    private static AnnotationNode find(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible)) {
            if (list != null) for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        }
        return null;
    }

    private static List<Object> values(AnnotationNode ann, String key) {
        if (ann.values == null) return List.of();
        for (int i = 0; i + 1 < ann.values.size(); i += 2) {
            if (ann.values.get(i).equals(key)) {
                Object v = ann.values.get(i + 1);
                return v instanceof List<?> list ? new ArrayList<>(list) : List.of(v);
            }
        }
        return List.of();
    }
}
