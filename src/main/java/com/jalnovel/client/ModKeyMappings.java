package com.jalnovel.client;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.network.ActivateAbilityPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The active-ability keybinds.
 *
 * Three bindings, one per ability slot. Each one is registered as a
 * {@link KeyConflictContext#IN_GAME} binding, so it does not fire while a
 * screen such as chat is open.
 *
 * The defaults are <KBD>B</KBD> / <KBD>N</KBD> / <KBD>M</KBD>.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ModKeyMappings {

	/** The category every binding shares, so they group together in Controls. */
	public static final String CATEGORY = "key.categories.jalnovel";

	/**
	 * Indexed by slot. It must hold at least ABILITY_KEYS.length entries, or the static
	 * initializer throws.
	 */
	private static final int[] DEFAULT_KEYS = {
			InputConstants.KEY_B,
			InputConstants.KEY_N,
			InputConstants.KEY_M
	};

	/** One binding per ability slot. */
	public static final KeyMapping[] ABILITY_KEYS = new KeyMapping[3];

	static {
		// Built once at class load, so the instances registered below are the same ones polled
		// each tick.
		for (int slot = 0; slot < ABILITY_KEYS.length; slot++) {
			ABILITY_KEYS[slot] = new KeyMapping(
					ActiveAbility.keyMappingName(slot),
					KeyConflictContext.IN_GAME,
					InputConstants.Type.KEYSYM,
					DEFAULT_KEYS[slot],
					CATEGORY);
		}
	}

	private ModKeyMappings() {
	}

	@SubscribeEvent
	public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
		for (KeyMapping key : ABILITY_KEYS) {
			event.register(key);
		}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		for (int slot = 0; slot < ABILITY_KEYS.length; slot++) {
			// The loop drains every press queued since the last tick, so two quick presses send
			// two packets. The slot sent is the array index.
			while (ABILITY_KEYS[slot].consumeClick()) {
				PacketDistributor.sendToServer(new ActivateAbilityPacket(slot));
			}
		}
	}
}
