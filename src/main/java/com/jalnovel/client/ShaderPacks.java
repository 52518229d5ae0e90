package com.jalnovel.client;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * Whether a shader pack has replaced the game's own shaders. Only a shader mod can say; Iris is
 * asked through its public API when it is present, and without one the answer is no.
 */
public final class ShaderPacks {
    @Nullable private static final Object IRIS;
    @Nullable private static final Method IN_USE;

    static {
        Object iris = null;
        Method inUse = null;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            iris = api.getMethod("getInstance").invoke(null);
            inUse = api.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException | LinkageError absent) {
            // No shader mod: the game's shaders are the ones in use.
        }
        IRIS = iris;
        IN_USE = inUse;
    }

    private ShaderPacks() {
    }

    public static boolean inUse() {
        if (IN_USE == null) {
            return false;
        }
        try {
            return (Boolean) IN_USE.invoke(IRIS);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
