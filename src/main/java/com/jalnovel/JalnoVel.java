/*
 * Registers the mod's content with the mod event bus when the mod is constructed, and exposes the
 * mod id and a shared logger. The constructor hands each deferred register to the bus, then runs
 * the legacy id setup and subscribes the network setup as a bus listener. The static id helper is
 * how the mod's other code builds names in its own namespace.
 */
package com.jalnovel;

import com.jalnovel.network.ModNetwork;
import com.jalnovel.registry.LegacyIds;
import com.jalnovel.registry.ModBlockEntities;
import com.jalnovel.registry.ModBlocks;
import com.jalnovel.registry.ModCreativeTabs;
import com.jalnovel.registry.ModCriteria;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.registry.ModItems;
import com.jalnovel.registry.ModMenus;
import com.jalnovel.registry.ModRecipes;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: registers the mod's content, payloads and legacy ids on the mod bus. */
@Mod(JalnoVel.MOD_ID)
public final class JalnoVel {
    public static final String MOD_ID = "jalnovel";
    public static final Logger LOGGER = LoggerFactory.getLogger("JalnoVel");

    /**
     * The loader calls this once and passes in the mod bus. Each register call only hooks its
     * deferred register onto the bus, so entries are created later, when the bus fires
     * registration.
     */
    public JalnoVel(IEventBus modBus) {
        ModItems.ITEMS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModMenus.MENU_TYPES.register(modBus);
        ModRecipes.RECIPE_TYPES.register(modBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModCriteria.TRIGGER_TYPES.register(modBus);
        LegacyIds.register();
        // This adds a listener rather than calling the method now, so ModNetwork::register runs
        // only when the bus posts the event type its parameter takes.
        modBus.addListener(ModNetwork::register);
    }

    /**
     * Puts a path into the mod's namespace: id("feat") gives jalnovel:feat.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
