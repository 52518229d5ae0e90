package com.jalnovel.client;

import com.jalnovel.entity.TimeFieldEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side freezing inside time-stopping fields. Every client tick, entities inside a stopping
 * field are pinned to the position and rotations they had when first caught. Pins are tracked by
 * entity id and dropped as soon as an entity is no longer held by any field.
 *
 * <p>Also records whether the camera is inside such a field.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ChronoClient {

    /** Snapshot taken on first contact; the entity is held at this. */
    private record Pin(Vec3 position, float yRot, float xRot, float headRot, float bodyRot) {}

    /**
     * Keyed by entity id. An entry survives only while some stopping field still holds that entity
     * on the current tick.
     */
    private static final Map<Integer, Pin> PINS = new HashMap<>();
    private static boolean cameraInStoppedTime;

    private ChronoClient() {}

    public static boolean isCameraInStoppedTime() {
        return cameraInStoppedTime;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level, pins are dropped so that ids from a previous level cannot match new
        // entities.
        if (level == null) {
            PINS.clear();
            cameraInStoppedTime = false;
            return;
        }
        // While paused, pins and the camera flag keep their last values.
        if (minecraft.isPaused()) return;
        boolean enclosed = false;
        Set<Integer> pinned = new HashSet<>();
        Entity camera = minecraft.getCameraEntity();
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof TimeFieldEntity field) || !field.isStoppingTime()) continue;
            double radius = field.currentRadius(0f);
            // Squared distances avoid a square root, and the eye must be strictly inside the
            // radius.
            if (camera != null && camera.getEyePosition().distanceToSqr(field.center()) < radius * radius) {
                enclosed = true;
            }
            // Search the field's reach, keep what the field encloses; already pinned entities stay
            // pinned even if they would no longer qualify for freezing.
            for (Entity target : level.getEntities(field, field.reach(radius),
                    (e) -> field.encloses(e, radius)
                            && (PINS.containsKey(e.getId()) || TimeFieldEntity.canFreeze(e)))) {
                pin(target);
                pinned.add(target.getId());
            }
        }
        // An entity held by two fields is pinned twice in one tick, but it stays on the same
        // snapshot.
        PINS.keySet().retainAll(pinned); // Entities no longer held are released.
        cameraInStoppedTime = enclosed;
    }

    private static void pin(Entity entity) {
        // The snapshot is taken only on first contact. Later calls reuse it, so the entity cannot
        // creep between ticks.
        Pin pin = PINS.computeIfAbsent(entity.getId(), (id) -> new Pin(entity.position(), entity.getYRot(),
                entity.getXRot(),
                entity instanceof LivingEntity living ? living.yHeadRot : 0f,
                entity instanceof LivingEntity living ? living.yBodyRot : 0f));
        Vec3 at = pin.position();
        // Previous positions too, so interpolation doesn't drag the model between frames.
        entity.setPos(at.x, at.y, at.z);
        entity.xo = entity.xOld = at.x;
        entity.yo = entity.yOld = at.y;
        entity.zo = entity.zOld = at.z;
        // Zeroing velocity stops client-side motion from moving the entity before the next pin.
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setYRot(pin.yRot());
        entity.yRotO = pin.yRot();
        entity.setXRot(pin.xRot());
        entity.xRotO = pin.xRot();
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = living.yHeadRotO = pin.headRot();
            living.yBodyRot = living.yBodyRotO = pin.bodyRot();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        PINS.clear();
        cameraInStoppedTime = false;
    }
}
