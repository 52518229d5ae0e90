/*
 * Binds the mod's client-side presentation to its registered content: menu types to screens,
 * entity and block entity types to renderers, model layer ids to their mesh builders, the two book
 * items to a bar decoration, and a rock armor layer onto every player renderer. Each handler is a
 * static method that NeoForge calls when its event fires during client startup, and the class
 * keeps no state of its own. Most handlers only read registry holders through get(), so they
 * depend on the mod's registries already being filled when the event arrives.
 */
package com.jalnovel.client;

import com.jalnovel.client.renderer.AbsorbedBlockRenderer;
import com.jalnovel.client.renderer.AmuletCurioRenderer;
import com.jalnovel.client.renderer.AmuletModels;
import com.jalnovel.client.renderer.BarrierRenderer;
import com.jalnovel.client.renderer.BlockHoleRenderer;
import com.jalnovel.client.renderer.ChainBindRenderer;
import com.jalnovel.client.renderer.ContainmentRenderer;
import com.jalnovel.client.renderer.HellhoundRenderer;
import com.jalnovel.client.renderer.IceSpikeRenderer;
import com.jalnovel.client.renderer.JewelersBenchRenderer;
import com.jalnovel.client.renderer.MeteorModel;
import com.jalnovel.client.renderer.MeteorRenderer;
import com.jalnovel.client.renderer.MeteorVolleyRenderer;
import com.jalnovel.client.renderer.OfudaRenderer;
import com.jalnovel.client.renderer.PageBindRenderer;
import com.jalnovel.client.renderer.PageRenderer;
import com.jalnovel.client.renderer.PageStormRenderer;
import com.jalnovel.client.renderer.PetalRenderer;
import com.jalnovel.client.renderer.RiftRenderer;
import com.jalnovel.client.renderer.RockArmorLayer;
import com.jalnovel.client.renderer.RockShellRenderer;
import com.jalnovel.client.renderer.RootsRenderer;
import com.jalnovel.client.renderer.RunicObeliskRenderer;
import com.jalnovel.client.renderer.SealCaptureRenderer;
import com.jalnovel.client.renderer.SealCoreRenderer;
import com.jalnovel.client.renderer.SealRenderer;
import com.jalnovel.client.renderer.SeismicWaveRenderer;
import com.jalnovel.client.renderer.ShadowPlayerRenderer;
import com.jalnovel.client.renderer.StormCloudRenderer;
import com.jalnovel.client.renderer.TimeFieldRenderer;
import com.jalnovel.client.renderer.UnderworldHandModel;
import com.jalnovel.client.renderer.UnderworldHandRenderer;
import com.jalnovel.client.screen.JewelersBenchScreen;
import com.jalnovel.client.screen.RunicObeliskScreen;
import com.jalnovel.registry.ModBlockEntities;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.registry.ModMenus;

import net.minecraft.client.renderer.entity.BeeRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Dist.CLIENT keeps this subscriber from loading on a dedicated server, where the screen and
 * renderer classes it references are not available.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ModClientSetup {

	private ModClientSetup() {
	}

	@SubscribeEvent
	public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
		// Each time a menu of this type opens on the client, the factory builds a fresh screen
		// from the menu, the player's inventory and the title.
		event.register(ModMenus.JEWELERS_BENCH.get(),
				(menu, inventory, title) -> new JewelersBenchScreen(menu, inventory, title));
		event.register(ModMenus.RUNIC_OBELISK.get(),
				(menu, inventory, title) -> new RunicObeliskScreen(menu, inventory, title));
	}

	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		// Every amulet listed by AmuletModels gets a supplier returning the same shared
		// AmuletCurioRenderer instance, so one renderer object draws all of them.
		AmuletModels.amulets()
				.forEach(amulet -> CuriosRendererRegistry.register(amulet, () -> AmuletCurioRenderer.INSTANCE));
	}

	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The plain and seeking meteor share MeteorRenderer, so they look alike unless that
		// renderer tells them apart.
		event.registerEntityRenderer(ModEntities.METEOR.get(), MeteorRenderer::new);
		event.registerEntityRenderer(ModEntities.SEEKING_METEOR.get(), MeteorRenderer::new);
		event.registerEntityRenderer(ModEntities.METEOR_VOLLEY.get(), MeteorVolleyRenderer::new);
		event.registerEntityRenderer(ModEntities.BLOCK_HOLE.get(), BlockHoleRenderer::new);
		event.registerEntityRenderer(ModEntities.ABSORBED_BLOCK.get(), AbsorbedBlockRenderer::new);
		event.registerEntityRenderer(ModEntities.RIFT.get(), RiftRenderer::new);
		event.registerEntityRenderer(ModEntities.BARRIER.get(), BarrierRenderer::new);
		event.registerEntityRenderer(ModEntities.ICE_SPIKE.get(), IceSpikeRenderer::new);
		event.registerEntityRenderer(ModEntities.TIME_FIELD.get(), TimeFieldRenderer::new);
		event.registerEntityRenderer(ModEntities.PETAL.get(), PetalRenderer::new);
		// The monarch bee reuses the vanilla BeeRenderer; because registerEntityRenderer ties the
		// entity type to the renderer's entity class, this only compiles while that entity is a
		// Bee or a subclass of it.
		event.registerEntityRenderer(ModEntities.MONARCH_BEE.get(), BeeRenderer::new);
		event.registerEntityRenderer(ModEntities.ROOTS.get(), RootsRenderer::new);
		event.registerEntityRenderer(ModEntities.HELLHOUND.get(), HellhoundRenderer::new);
		event.registerEntityRenderer(ModEntities.UNDERWORLD_HAND.get(), UnderworldHandRenderer::new);
		event.registerEntityRenderer(ModEntities.ROCK_SHELL.get(), RockShellRenderer::new);
		event.registerEntityRenderer(ModEntities.SEISMIC_WAVE.get(), SeismicWaveRenderer::new);
		event.registerEntityRenderer(ModEntities.STORM_CLOUD.get(), StormCloudRenderer::new);
		event.registerEntityRenderer(ModEntities.CHAIN_BIND.get(), ChainBindRenderer::new);
		event.registerEntityRenderer(ModEntities.SHADOW_PLAYER.get(), ShadowPlayerRenderer::new);
		event.registerEntityRenderer(ModEntities.PAGE.get(), PageRenderer::new);
		event.registerEntityRenderer(ModEntities.PAGE_BIND.get(), PageBindRenderer::new);
		event.registerEntityRenderer(ModEntities.OFUDA.get(), OfudaRenderer::new);
		event.registerEntityRenderer(ModEntities.PAGE_STORM.get(), PageStormRenderer::new);
		event.registerEntityRenderer(ModEntities.SEAL.get(), SealRenderer::new);
		event.registerEntityRenderer(ModEntities.CONTAINMENT.get(), ContainmentRenderer::new);
		event.registerEntityRenderer(ModEntities.SEAL_CAPTURE.get(), SealCaptureRenderer::new);
		event.registerEntityRenderer(ModEntities.SEAL_CORE.get(), SealCoreRenderer::new);
		// Block entity renderers are registered on the same event as entity renderers, here for
		// the jeweler's bench and the runic obelisk.
		event.registerBlockEntityRenderer(ModBlockEntities.JEWELERS_BENCH.get(), JewelersBenchRenderer::new);
		event.registerBlockEntityRenderer(ModBlockEntities.RUNIC_OBELISK.get(), RunicObeliskRenderer::new);
	}

	@SubscribeEvent
	public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Each call pairs a model layer location with the method that builds its mesh; the
		// hellhound's layer and builder live on its renderer rather than on a separate model
		// class.
		event.registerLayerDefinition(MeteorModel.LAYER, MeteorModel::createLayer);
		event.registerLayerDefinition(HellhoundRenderer.LAYER, HellhoundRenderer::createLayer);
		event.registerLayerDefinition(UnderworldHandModel.LAYER, UnderworldHandModel::createLayer);
	}

	@SubscribeEvent
	public static void onRegisterItemDecorations(RegisterItemDecorationsEvent event) {
		// Both book items get the same WEAR_BAR decoration from PaperCutsClient; no other item is
		// given it here.
		event.register(Items.BOOK, PaperCutsClient.WEAR_BAR);
		event.register(Items.ENCHANTED_BOOK, PaperCutsClient.WEAR_BAR);
	}

	@SubscribeEvent
	public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		// Each player skin model has its own PlayerRenderer, so the layer is added once per skin;
		// skipping one would leave players of that model without rock armor.
		for (PlayerSkin.Model skin : event.getSkins()) {
			// The instanceof test skips any skin whose renderer is not a PlayerRenderer, and also
			// a null result, since instanceof is false for null.
			if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
				// The layer receives the block render dispatcher from the event's context.
				renderer.addLayer(new RockArmorLayer(renderer, event.getContext().getBlockRenderDispatcher()));
			}
		}
	}
}
