// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor: plain, for running JalnoVel here.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0), GRASS = new MapColor(8368696), SAND = new MapColor(16247203),
            FIRE = new MapColor(16711680), ICE = new MapColor(10526975), SNOW = new MapColor(16777215),
            DIRT = new MapColor(9923917), STONE = new MapColor(7368816), WATER = new MapColor(4210943),
            WOOD = new MapColor(9402184), COLOR_ORANGE = new MapColor(14188339), COLOR_MAGENTA = new MapColor(11685080),
            COLOR_PURPLE = new MapColor(8339378), COLOR_GREEN = new MapColor(6717235), COLOR_BLACK = new MapColor(1644825),
            PODZOL = new MapColor(8476209), NETHER = new MapColor(7340544), TERRACOTTA_GRAY = new MapColor(3746083),
            DEEPSLATE = new MapColor(6579300);
    /**
     * Holds only the colour value, without the id that Minecraft's MapColor carries.
     */
    public final int col;
    private MapColor(int col) { this.col = col; }
}
