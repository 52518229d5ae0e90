package com.jalnovel.client.screen;

import com.jalnovel.JalnoVel;
import com.jalnovel.bench.JewelersBenchMenu;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Jeweler's Bench GUI.
 *
 * <p>While a craft runs, the progress bar fills from the left. A light shimmer crosses only
 * the filled part, moving left to right, and a bright glint rides its leading edge. A few
 * short-lived sparkles twinkle over the panel, and a faint pulsing frame surrounds the
 * output slot.
 */
public class JewelersBenchScreen extends AbstractContainerScreen<JewelersBenchMenu> {
    private static final ResourceLocation TEXTURE =
            JalnoVel.id("textures/gui/jewelers_bench.png");

    /** Progress bar rectangle. */
    public static final int BAR_X = 97;
    public static final int BAR_Y = 38;
    public static final int BAR_W = 36;
    public static final int BAR_H = 10;
    /** The bar's fill sprite in the texture. */
    public static final int BAR_U = 176;
    public static final int BAR_V = 0;

    /** Sparkle zone within the panel. */
    private static final int SPARKLE_X = 34;
    private static final int SPARKLE_Y = 14;
    private static final int SPARKLE_W = 60;
    private static final int SPARKLE_H = 58;
    private static final int SPARKLE_COUNT = 6;
    /** How long each sparkle lives before it rerolls somewhere new. */
    private static final long SPARKLE_LIFE_MS = 600L;

    private static final int TITLE_COLOR = 0xEADBB0;
    private static final int INVENTORY_LABEL_COLOR = 0x3B2616;

    public JewelersBenchScreen(JewelersBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = 74;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // A maxProgress of zero means no craft is running, so no percentage tooltip appears over
        // the empty bar.
        if (menu.maxProgress() > 0 && isHovering(BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable(
                    "gui.jalnovel.jewelers_bench.progress",
                    Math.round(menu.progressFraction() * 100)), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, TITLE_COLOR, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                INVENTORY_LABEL_COLOR, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        graphics.blit(TEXTURE, left, top, 0, 0, imageWidth, imageHeight);

        float fraction = menu.progressFraction();
        // With no craft running, only the panel is drawn: no fill, shimmer, glint, sparkles or
        // output frame.
        if (fraction <= 0.0f) {
            return;
        }

        long now = Util.getMillis();
        // Rounded, at least one pixel, so a fresh craft shows its colour immediately.
        int filledWidth = Math.max(1, Math.round(BAR_W * fraction));
        // The fill sprite, clipped to how full the bar is.
        graphics.blit(TEXTURE, left + BAR_X, top + BAR_Y, BAR_U, BAR_V, filledWidth, BAR_H);

        // A shimmer band crossing only the filled part, at about 55 px/sec.
        int shimmerW = 5;
        // The band moves one pixel every 18 ms over a 52-step cycle of 936 ms. Offsets run from -8
        // to 43, so the band starts hidden left of the bar and ends past its 36 px. At now = 1800,
        // 100 % 52 = 48 and travelled = 40.
        int travelled = (int) ((now / 18) % 52) - 8;
        int x0 = Math.max(0, travelled);
        // The band is clipped to the filled width. When it lies wholly outside that width, x1 <=
        // x0 and nothing is drawn.
        int x1 = Math.min(filledWidth, travelled + shimmerW);
        if (x1 > x0) {
            graphics.fill(left + BAR_X + x0, top + BAR_Y + 1,
                    left + BAR_X + x1, top + BAR_Y + BAR_H - 1,
                    0x55FFFFFF);
        }
        // A bright glint riding the leading edge, so progress has a head the eye follows.
        graphics.fill(left + BAR_X + filledWidth - 1, top + BAR_Y,
                left + BAR_X + filledWidth, top + BAR_Y + BAR_H,
                0xC0FFFFFF);

        // Hovering sparks, seeded from the clock.
        renderSparkles(graphics, left, top, now);

        // A faint pulsing frame around the output slot while the craft runs.
        int pulse = (int) (70 + 60 * Math.sin(now / 180.0));
        // The frame starts 6 px up and left and spans 28 px, which leaves a 6 px margin around the
        // 16 px square at 142, 35.
        graphics.renderOutline(left + 142 - 6,
                top + 35 - 6, 28, 28,
                (pulse << 24) | 0xFFD36B);
    }

    /** Short-lived sparkles in the sparkle zone, each rolled fresh from the clock. */
    private static void renderSparkles(GuiGraphics graphics, int left, int top, long now) {
        for (int slot = 0; slot < SPARKLE_COUNT; slot++) {
            // Each slot's clock is offset by 137 ms, so the six sparkles reroll at different
            // moments.
            long age = now + slot * 137L;
            float life = (age % SPARKLE_LIFE_MS) / (float) SPARKLE_LIFE_MS;
            // The seed comes from the life index, so a sparkle keeps its spot and colour for all
            // 600 ms. At now = 1300, slot 1 has age 1437, index 2, seed 63 and life 0.395.
            RandomSource random = RandomSource.create((age / SPARKLE_LIFE_MS) * 31L + slot);
            int x = left + SPARKLE_X + random.nextInt(SPARKLE_W);
            int y = top + SPARKLE_Y + random.nextInt(SPARKLE_H);
            // Fade in and out, so a twinkle never pops into place.
            int alpha = (int) (255 * Math.sin(life * Math.PI));
            int color = (alpha << 24) | (random.nextBoolean() ? 0xFFFFFF : 0xFFD36B);
            graphics.fill(x, y, x + 1, y + 1, color);
            // The bloom lasts from 150 to 450 ms into a life, where alpha stays above 180.
            if (life > 0.25f && life < 0.75f) {
                // At its brightest the sparkle blooms into a small plus sign.
                graphics.fill(x - 1, y, x + 2, y + 1, color);
                graphics.fill(x, y - 1, x + 1, y + 2, color);
            }
        }
    }
}
