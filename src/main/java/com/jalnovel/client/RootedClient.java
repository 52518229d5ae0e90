package com.jalnovel.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * Client side of being held by roots, chains, pages or a seal capture. Each hold is a short lease,
 * renewed every tick by whatever holds the entity: while it lasts the entity stays put on the
 * client, and a held local player gets no movement input.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class RootedClient {
    /** Client ticks a hold lasts unless renewed. */
    private static final int LEASE_TICKS = 3;

    /** Entity id to the ticks left on its lease. */
    private static final Map<Integer, Integer> HELD = new HashMap<>();

    private RootedClient() {
    }

    public static void hold(int entityId) {
        HELD.put(entityId, LEASE_TICKS);
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        if (entity != null) {
            still(entity);
        }
    }

    /** No sideways drift and no rising; falling is left to the server's hold. */
    private static void still(Entity entity) {
        Vec3 motion = entity.getDeltaMovement();
        entity.setDeltaMovement(new Vec3(0.0, Math.min(0.0, motion.y), 0.0));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        HELD.replaceAll((id, left) -> left - 1);
        HELD.values().removeIf(left -> left <= 0);
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!HELD.containsKey(event.getEntity().getId())) {
            return;
        }
        Input input = event.getInput();
        input.up = input.down = input.left = input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        still(event.getEntity());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        HELD.clear();
    }
}
