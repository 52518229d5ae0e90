package com.jalnovel.util;

import com.jalnovel.JalnoVel;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Development-only LAN authentication workaround for multiplayer testing.
 *
 * <p>Only applies outside production and on integrated servers; production jars and
 * dedicated servers are left untouched.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class DevLanFix {
    private DevLanFix() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Either condition returns early, so a production jar or a dedicated server never reaches
        // the call below.
        if (FMLEnvironment.production || event.getServer().isDedicatedServer()) {
            return;
        }

        // Players joining this integrated server are no longer checked against the authentication
        // service.
        event.getServer().setUsesAuthentication(false);
        JalnoVel.LOGGER.info("Dev environment: disabled LAN authentication for multiplayer testing");
    }
}
