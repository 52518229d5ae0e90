// Stand-in for Minecraft 1.21.1's net.minecraft.client.main.Main: starts the stand-in game (integrated server and
// client in one JVM) with the mods on the class path, for running JalnoVel here.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    static { // the event bus logs through log4j-api; without log4j-core, let it use its simple logger quietly
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("Main");
    private static MinecraftServer server;
    private static Minecraft minecraft;

    /** Boots the game once: mods, registries, setup events, data and assets, then the integrated server and the client. */
    public static synchronized Minecraft start() {
        if (minecraft != null) return minecraft;
        if (!MixinAgent.installed && !MixinAgent.selfAttach()) LOGGER.warn("Mixin agent not installed: start the JVM with -javaagent:<stubs jar> for the mods' accessor mixins");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Bootstrap.bootStrap();
        Collection<ModContainer> mods = ModLoader.loadMods();

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            ModLoader.postEvent(new RegisterEvent(registry.key(), registry));
            for (ModContainer mod : mods) {
                long n = registry.keySet().stream().filter(id -> id.getNamespace().equals(mod.getModId())).count();
                if (n > 0) LOGGER.info("{} registered {} entries in {}", mod.getModId(), n, registry.key().location());
            }
        }
        CommonHooks.modifyAttributes();
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        LOGGER.info("Registered {} payloads", PayloadRegistrar.PAYLOADS.size());
        for (ModContainer mod : mods) ModLoader.postEvent(new FMLCommonSetupEvent(mod));
        for (ModContainer mod : mods) ModLoader.postEvent(new FMLClientSetupEvent(mod));

        TagLoader.load(loader);
        Language.load(loader);
        // The server reads recipes, damage types and dimensions, builds its levels and posts RegisterCommandsEvent.
        server = new MinecraftServer(loader);
        server.initServer();
        ServerPlayer player = server.addLocalPlayer(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        // The client posts its registration events (renderers, key mappings, screens, models) and joins as the player.
        minecraft = Minecraft.start(server);
        mezz.jei.library.StandInJei.load();
        PacketDistributor.deliverPending();
        LOGGER.info("Game started with {} mod(s); {} is in {}", mods.size(), player.getGameProfile().getName(), player.level().dimension().location());
        return minecraft;
    }

    /** The running integrated server, or null before start(). */
    public static MinecraftServer server() { return server; }

    /** n game ticks: one server tick and one client tick each. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            minecraft.tick();
        }
    }

    /** Runs each line of standard input as a command of the local player and prints the messages the player got. */
    public static void main(String[] args) throws Exception {
        start();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.println("> Type commands for " + player.getGameProfile().getName() + " (a leading / is allowed); end of input stops the game.");
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            // A dead player presses the death screen's Respawn first.
            if (player.isDeadOrDying()) { player = server.getPlayerList().respawn(player, false); tick(1); }
            int before = player.getReceivedMessages().size();
            try {
                server.runCommand(player, line);
                tick(1);
            } catch (RuntimeException e) {
                LOGGER.error("Command '{}' failed", line, e);
            }
            var received = player.getReceivedMessages();
            for (int i = before; i < received.size(); i++) System.out.println(received.get(i).getString());
        }
        minecraft.disconnect();
        server.halt(true);
    }
}
