// Stand-in for Minecraft 1.21.1's net.minecraft.util.FastColor: plain, for running JalnoVel here.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int color(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }
        public static int opaque(int c) { return c | 0xFF000000; }
        public static int colorFromFloat(float a, float r, float g, float b) {
            return color(Mth.floor(a * 255), Mth.floor(r * 255), Mth.floor(g * 255), Mth.floor(b * 255));
        }
    }
}
