// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.Vec2: plain, for running JalnoVel here.
package net.minecraft.world.phys;

public class Vec2 {

    public final float x, y;

    public Vec2(float x, float y) { this.x = x; this.y = y; }

    @Override public boolean equals(Object o) { return o instanceof Vec2 v && v.x == x && v.y == y; }
    @Override public int hashCode() { return Float.hashCode(x) * 31 + Float.hashCode(y); }
}
