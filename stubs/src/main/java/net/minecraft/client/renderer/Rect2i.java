// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.Rect2i: a plain rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    private int x, y, width, height;
    public Rect2i(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int w) { this.width = w; }
    public void setHeight(int h) { this.height = h; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public boolean contains(int px, int py) { return px >= x && px <= x + width && py >= y && py <= y + height; }
}
