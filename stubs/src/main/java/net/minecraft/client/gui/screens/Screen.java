// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Screen: title, size and the game it is shown in.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
        init();
    }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderBackground(graphics, mouseX, mouseY, partialTick); }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Without a level nothing is drawn here, while Minecraft draws its panorama and menu
        // background.
        if (minecraft.level != null) graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
}
