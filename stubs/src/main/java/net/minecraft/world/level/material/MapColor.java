// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), GRASS = new MapColor(1, 8368696), SAND = new MapColor(2, 16247203),
            FIRE = new MapColor(4, 16711680), ICE = new MapColor(5, 10526975), SNOW = new MapColor(8, 16777215),
            DIRT = new MapColor(10, 9923917), STONE = new MapColor(11, 7368816), WATER = new MapColor(12, 4210943),
            WOOD = new MapColor(13, 9402184), COLOR_ORANGE = new MapColor(15, 14188339), COLOR_MAGENTA = new MapColor(16, 11685080),
            COLOR_PURPLE = new MapColor(24, 8339378), COLOR_GREEN = new MapColor(27, 6717235), COLOR_BLACK = new MapColor(29, 1644825),
            PODZOL = new MapColor(34, 8476209), NETHER = new MapColor(35, 7340544), TERRACOTTA_GRAY = new MapColor(44, 3746083),
            DEEPSLATE = new MapColor(59, 6579300);
    public final int id, col;
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
