package com.jalnovel.client;

import com.jalnovel.amulet.Amulets;
import com.jalnovel.amulet.ability.librarian.PaperCutsAbility;
import com.jalnovel.amulet.ability.librarian.Tome;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Client side of Paper Cuts: the tome's page bar and tooltip, and the
 *  thrower's camera effects. */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class PaperCutsClient {

    // Durability-style bar showing how many pages a worn tome has left.
    public static final IItemDecorator WEAR_BAR = (gg, font, stack, xo, yo) -> {
        if (!Tome.isWorn(stack)) {
            return false;
        }
        // A tome holds 18 pages. Nine pages left gives frac 0.5.
        final float frac = Tome.pagesLeft(stack) / 18F;
        // Hue runs from red when empty to green when full (1/3). Half full gives yellow.
        final int hue = Mth.hsvToRgb(frac / 3F, 1F, 1F);
        // A 13×2 black backing, with the coloured fill on its top row.
        gg.fill(RenderType.guiOverlay(), xo + 2, yo + 13, xo + 15, yo + 15,
                0xFF000000);
        // The fill width for 9 pages is round(6.5) = 7 pixels.
        gg.fill(RenderType.guiOverlay(), xo + 2, yo + 13,
                xo + 2 + Math.round(13 * frac), yo + 14, 0xFF000000 | hue);
        return false;
    };

    private PaperCutsClient() {}

    /** Effects are only played for the local player. */
    private static boolean isLocalPlayer(final int entityId) {
        final LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getId() == entityId;
    }

    // ── Across the gap ──────────────────────────────────────────────────

    /** Punch, flash and shake on the thrower's screen when the paper hits. */
    public static void impactFrame(final int throwerId) {
        if (!isLocalPlayer(throwerId)) {
            return;
        }
        // The hit punches, flashes and shakes harder than the throw.
        ImpactFrames.punch(0.06F);
        ImpactFrames.flash(0.3F);
        CameraShake.quake(0.6F, 4, 0);
    }

    /** A light shake on the thrower's screen when the paper is flung. */
    public static void flung(final int throwerId) {
        if (isLocalPlayer(throwerId)) {
            CameraShake.quake(0.35F, 3, 0);
        }
    }

    // ── The Book ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTooltip(final ItemTooltipEvent event) {
        final ItemStack stack = event.getItemStack();
        if (!Tome.isTome(stack)) {
            return;
        }
        // Pages are shown for a worn tome, or to a player holding the
        // Paper Cuts ability.
        final LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player, only a worn tome shows its pages.
        if (!Tome.isWorn(stack)
                && !(player != null
                && Amulets.find(player, PaperCutsAbility.class) != null)) {
            return;
        }
        // Arguments are the pages left and the maximum of 18.
        event.getToolTip().add(Component.translatable(
                "tooltip.jalnovel.pages_left",
                Tome.pagesLeft(stack), 18).withStyle(ChatFormatting.GRAY));
    }
}
