// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.pathfinder.PathType: plain, for running JalnoVel here.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1f), OPEN(0f), WALKABLE(0f), WALKABLE_DOOR(0f), TRAPDOOR(0f), POWDER_SNOW(-1f), DANGER_POWDER_SNOW(0f), FENCE(-1f),
    LAVA(-1f), WATER(8f), WATER_BORDER(8f), RAIL(0f), UNPASSABLE_RAIL(-1f), DANGER_FIRE(8f), DAMAGE_FIRE(16f), DANGER_OTHER(8f),
    DAMAGE_OTHER(-1f), DOOR_OPEN(0f), DOOR_WOOD_CLOSED(-1f), DOOR_IRON_CLOSED(-1f), BREACH(4f), LEAVES(-1f), STICKY_HONEY(8f),
    COCOA(0f), DAMAGE_CAUTIOUS(0f), DANGER_TRAPDOOR(0f);
    private final float malus;
    PathType(float malus) { this.malus = malus; }
    public float getMalus() { return malus; }
}
