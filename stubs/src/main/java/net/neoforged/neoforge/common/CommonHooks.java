// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.CommonHooks: plain, for running JalnoVel here.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

public final class CommonHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    private CommonHooks() {}

    /** The attribute sets mods gave their entity types on EntityAttributeCreationEvent (DefaultAttributes falls back to these). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() { return Collections.unmodifiableMap(FORGE_ATTRIBUTES); }

    /** Posts EntityAttributeCreationEvent on the mod buses, filling the map getAttributesView shows. */
    public static void modifyAttributes() { ModLoader.postEvent(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES)); }
}
