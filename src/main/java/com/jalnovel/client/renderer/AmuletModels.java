package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.AmuletTier;
import com.jalnovel.registry.ModItems;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Amulet model wiring: the chain model for each tier, each amulet's pendant from the
 * {@code item/amulet/pendant} tree, and the per-tier metal tint.
 *
 * <p>Every amulet's inventory model that has both a chain and a pendant is replaced with an
 * {@link AmuletItemModel} merging the two.</p>
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class AmuletModels {

    /** Tint index of the metal layer in the chain models. */
    public static final int METAL_TINT = 1;

    private AmuletModels() {
    }

    /** The chain model of a tier. */
    public static ModelResourceLocation chain(AmuletTier tier) {
        // The path is item/amulet/chain/ followed by the tier's chain(); baking looks up the same
        // id.
        return ModelResourceLocation.standalone(JalnoVel.id("item/amulet/chain/" + tier.chain()));
    }

    /** The chain model as drawn on the wearer's body. */
    public static ModelResourceLocation wornChain(AmuletTier tier) {
        // The same path with "_worn" appended; it is registered for every tier alongside the plain
        // chain.
        return ModelResourceLocation.standalone(JalnoVel.id("item/amulet/chain/" + tier.chain() + "_worn"));
    }

    /** The pendant model for an amulet: its own id, under the {@code pendant/} tree. */
    public static ModelResourceLocation pendant(Item amulet) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(amulet);
        // Keeps the item's namespace: an item ns:foo maps to ns:item/amulet/pendant/foo.
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/amulet/pendant/" + id.getPath()));
    }

    /** The tier behind a chain item, or {@code null} for anything else. */
    public static @Nullable AmuletTier chainTier(Item item) {
        // Only these three items map to a tier; the chain colour handler below is registered for
        // exactly these three.
        if (item == ModItems.IRON_AMULET_CHAIN.get()) {
            return AmuletTier.SILVER;
        }
        if (item == ModItems.GOLD_AMULET_CHAIN.get()) {
            return AmuletTier.GOLD;
        }
        if (item == ModItems.SHULKER_AMULET_CHAIN.get()) {
            return AmuletTier.SHULKER;
        }
        return null;
    }

    /** Every amulet item registered in {@link ModItems#ITEMS}. */
    public static List<AmuletItem> amulets() {
        // Resolves the holders on every call, so it only works once items are registered; order
        // follows the registry entries.
        return ModItems.ITEMS.getEntries().stream()
                .map(DeferredHolder::get)
                .filter(AmuletItem.class::isInstance)
                .map(AmuletItem.class::cast)
                .toList();
    }

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Chains are registered for every tier unconditionally, so each tier needs both a chain
        // and a _worn model file.
        for (AmuletTier tier : AmuletTier.values()) {
            event.register(chain(tier));
            event.register(wornChain(tier));
        }
        // Pendants are optional per amulet, so only those with a model file are registered.
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        for (AmuletItem amulet : amulets()) {
            ModelResourceLocation pendant = pendant(amulet);
            // MODEL_LISTER turns the model id into its models/<path>.json file; the pendant is
            // registered only when that file exists.
            if (resources.getResource(ModelBakery.MODEL_LISTER.idToFile(pendant.id())).isPresent()) {
                // An unregistered pendant is absent from the baking map, so the amulet keeps its
                // icon model below, and the worn renderer gets the missing model and skips it.
                event.register(pendant);
            }
        }
    }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        for (AmuletItem amulet : amulets()) {
            // The #inventory variant is the model the item renderer looks up for the item.
            ModelResourceLocation inventory = ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(amulet));
            BakedModel icon = models.get(inventory);
            BakedModel chain = models.get(chain(amulet.definition().tier()));
            BakedModel pendant = models.get(pendant(amulet));
            if (icon == null || chain == null || pendant == null) {
                continue; // amulets missing a part keep their own model
            }
            // Replacing the entry in the baked map makes every non-GUI context draw chain plus
            // pendant.
            models.put(inventory, new AmuletItemModel(icon, chain, pendant));
        }
    }

    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        event.register(
                (stack, tintIndex) -> {
                    if (tintIndex != METAL_TINT) {
                        // -1 is opaque white, leaving other tint indices unchanged.
                        return -1;
                    }
                    Item item = stack.getItem();
                    // opaque forces full alpha so an RGB-only metal colour doesn't come out
                    // transparent.
                    return item instanceof AmuletItem amulet ? FastColor.ARGB32.opaque(amulet.definition().tier().metalColor()) : -1;
                },
                amulets().toArray(Item[]::new));

        event.register(
                (stack, tintIndex) -> {
                    AmuletTier tier = chainTier(stack.getItem());
                    // Items without a tier fall back to -1.
                    return tintIndex == METAL_TINT && tier != null ? FastColor.ARGB32.opaque(tier.metalColor()) : -1;
                },
                ModItems.IRON_AMULET_CHAIN.get(),
                ModItems.GOLD_AMULET_CHAIN.get(),
                ModItems.SHULKER_AMULET_CHAIN.get());
    }
}
