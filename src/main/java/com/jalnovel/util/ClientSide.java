package com.jalnovel.util;

import java.util.function.Supplier;

import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Runs client-only code from shared code only on the physical client; the supplier keeps
 * client-only classes from being touched elsewhere.
 */
public final class ClientSide {
    private ClientSide() {}

    public static void run(Supplier<Runnable> action) {
        // The supplier is only invoked on the client, so classes the lambda refers to are never
        // loaded on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            action.get().run();
        }
    }
}
