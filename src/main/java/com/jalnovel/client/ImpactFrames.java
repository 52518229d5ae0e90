package com.jalnovel.client;

import com.jalnovel.util.Easing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side impact effects: an FOV punch, a held FOV focus, and a screen flash.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ImpactFrames {

    /** Ticks for the punch to ease in. */
    private static final int PUNCH_IN = 2;
    /** Ticks for the punch to fade out. */
    private static final int PUNCH_OUT = 16;
    /** Ticks for the flash to fade out. */
    private static final int FLASH_TICKS = 5;
    /** Warm white. */
    private static final int FLASH_RGB = 0xFFF0D8;
    private static float punch;
    /**
     * -1 means no punch is playing; the same holds for flashAge.
     */
    private static int punchAge = -1;
    private static float focusWanted;
    private static float focusBefore;
    private static float focus;
    private static float flash;
    private static int flashAge = -1;

    private ImpactFrames() {}

    /** Starts an FOV punch unless a stronger one is still playing. */
    public static void punch(float strength) {
        // Magnitudes are compared because a negative punch widens the FOV instead of narrowing it.
        if (Math.abs(strength) < Math.abs(punchNow(0))) return;
        punch = strength;
        punchAge = 0;
    }

    /** Starts a screen flash unless a brighter one is still playing. */
    public static void flash(float strength) {
        if (strength < flashNow(0)) return;
        flash = strength;
        flashAge = 0;
    }

    /** Requests FOV focus for this tick; multiple requests take the larger. */
    public static void focus(float amount) {
        focusWanted = Math.max(focusWanted, amount);
    }

    private static float punchNow(float alpha) {
        if (punchAge < 0) return 0;
        float age = punchAge + alpha;
        // Eases in over 2 ticks, then fades quadratically over 16. At age 10 the fade is 0.5,
        // leaving 25% of the strength.
        if (age < PUNCH_IN) return punch * Easing.outCubic(age / PUNCH_IN);
        float fade = Mth.clamp((age - PUNCH_IN) / PUNCH_OUT, 0, 1);
        return punch * (1 - fade) * (1 - fade);
    }

    private static float flashNow(float alpha) {
        if (flashAge < 0) return 0;
        float fade = 1 - Mth.clamp((flashAge + alpha) / FLASH_TICKS, 0, 1);
        return flash * fade * fade;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().isPaused()) return;
        // After 18 ticks the punch goes idle.
        if (punchAge >= 0 && ++punchAge > PUNCH_IN + PUNCH_OUT) punchAge = -1;
        if (flashAge >= 0 && ++flashAge > FLASH_TICKS) flashAge = -1;
        focusBefore = focus;
        // Closes a quarter of the remaining gap each tick. Because focusWanted is then cleared,
        // callers must request focus every tick to hold it.
        focus += (focusWanted - focus) * 0.25f; // Eases toward the requested focus.
        focusWanted = 0;
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Only adjusts the FOV when the configured FOV is in use.
        if (!event.usedConfiguredFov()) return;
        float alpha = (float) event.getPartialTick();
        float zoom = punchNow(alpha) + Mth.lerp(alpha, focusBefore, focus);
        if (Math.abs(zoom) < 1e-4f) return;
        // Scaled by the player's FOV effects setting.
        double scale = Minecraft.getInstance().options.fovEffectScale().get();
        // For example, zoom 0.06 with scale 1 renders the FOV at 94%.
        event.setFOV(event.getFOV() * (1 - zoom * scale));
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        float alpha = flashNow(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        // Respects the option that hides lightning flashes.
        if (alpha <= 0 || Minecraft.getInstance().options.hideLightningFlash().get()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        // Capped at 55% opacity, so a full flash gives alpha byte 140.
        int a = (int) (Mth.clamp(alpha, 0, 1) * 0.55f * 255);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (a << 24) | FLASH_RGB);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Strengths are left as they are; with the ages at -1 they read as 0.
        punchAge = -1;
        flashAge = -1;
        focus = 0;
        focusBefore = 0;
        focusWanted = 0;
    }
}
