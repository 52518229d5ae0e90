// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics: every draw call kept as a record.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.client.IItemDecorator;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Nothing is rendered here: each call only appends a Draw to draws, unlike Minecraft, which fills
 * vertex buffers.
 */
public class GuiGraphics {
    /** One draw: kind (fill, blit, text, tooltip, outline, item), texture or text, screen x and size after the pose, colour. */
    public record Draw(String kind, @Nullable ResourceLocation texture, @Nullable String text, int x, int width, int height, int color) {}

    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(int width, int height, MultiBufferSource.BufferSource bufferSource) {
        this.width = width; this.height = height; this.bufferSource = bufferSource;
    }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }
    public List<Draw> draws() { return draws; }
    public void flush() { bufferSource.endBatch(); }

    private void add(String kind, @Nullable ResourceLocation texture, @Nullable String text, int x0, int y0, int x1, int y1, int color) {
        Vector3f a = pose.last().pose().transformPosition(x0, y0, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        draws.add(new Draw(kind, texture, text, Math.round(Math.min(a.x, b.x)), Math.round(Math.abs(b.x - a.x)),
                Math.round(Math.abs(b.y - a.y)), color));
    }

    public void setColor(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); }

    public void fill(int x0, int y0, int x1, int y1, int color) { fill(RenderType.gui(), x0, y0, x1, y1, color); }
    public void fill(RenderType type, int x0, int y0, int x1, int y1, int color) {
        add("fill", null, type.toString(), Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color);
    }
    /**
     * colorTo is ignored and only the start colour is recorded, while Minecraft blends from
     * colorFrom to colorTo.
     */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        add("gradient", null, null, x0, y0, x1, y1, colorFrom);
    }
    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * All blit overloads ignore u, v and texture sizes, which Minecraft uses to pick the region
     * drawn.
     */
    private void blitTexture(ResourceLocation texture, int x, int y, int w, int h) {
        RenderType.checkAsset(texture);
        add("blit", texture, null, x, y, x + w, y + h, -1);
    }
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int w, int h) { blitTexture(texture, x, y, w, h); }
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int w, int h, int texW, int texH) {
        blitTexture(texture, x, y, w, h);
    }
    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        blitTexture(texture, x, y, w, h);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        add("text", null, text, x, y, x + font.width(text), y + font.lineHeight, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, FormattedCharSequence.toPlainString(text), x, y, color, shadow);
    }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void renderTooltip(Font font, Component text, int x, int y) { renderComponentTooltip(font, List.of(text), x, y); }
    /**
     * The box is never shifted to stay on screen as Minecraft's default positioner does, and the
     * lines keep no style.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        int w = 0;
        StringBuilder text = new StringBuilder();
        for (Component line : lines) { w = Math.max(w, font.width(line)); text.append(text.length() > 0 ? "\n" : "").append(line.getString()); }
        add("tooltip", null, text.toString(), x + 12, y - 12, x + 12 + w, y - 12 + lines.size() * 10, -1);
    }
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item", null, stack.getItem().toString(), x, y, x + 16, y + 16, -1);
    }
    /** Count, the item's bar, and the decorators registered for the item (RegisterItemDecorationsEvent). */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF, true);
        if (stack.isBarVisible()) {
            fill(RenderType.guiOverlay(), x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(RenderType.guiOverlay(), x + 2, y + 13, x + 2 + stack.getBarWidth(), y + 14, stack.getBarColor() | 0xFF000000);
        }
        for (IItemDecorator decorator : Minecraft.getInstance().getItemDecorators(stack.getItem())) {
            pose.pushPose();
            decorator.render(this, font, stack, x, y);
            pose.popPose();
        }
    }
}
