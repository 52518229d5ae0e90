package com.jalnovel.amulet.ability.sylvan;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Where a petal swarm's blossoms and petals are at a given time. Pure functions of the owner's position and
 * the game time, so the server (PetalSwarms, firing) and the client (PetalOrbitClient, drawing) agree.
 * Five blossom slots circle the owner's shoulders, each facing outward and up, with up to five petals
 * spread around its eye.
 */
public final class PetalOrbit {
    private static final int SLOTS = 5;
    private static final double RADIUS = 1.15;
    private static final double ORBIT_SPEED = 0.035; // radians per tick
    private static final double PETAL_SPIN = 0.05;
    private static final double BOB = 0.12;
    private static final double TILT = 0.7; // radians the face leans outward from straight up
    private static final double PETAL_REACH = 0.18; // eye to the middle of a petal

    private PetalOrbit() {}

    /** The orbit's centre for an owner standing at (x, y, z): about shoulder height. */
    public static Vec3 center(Entity owner, double x, double y, double z) {
        return new Vec3(x, y + owner.getBbHeight() * 0.75, z);
    }

    private static double angle(int slot, double time) {
        return time * ORBIT_SPEED + slot * (Math.PI * 2 / SLOTS);
    }

    /** Horizontal unit vector from the centre toward the slot's blossom. */
    public static Vec3 outward(int slot, double time) {
        double a = angle(slot, time);
        return new Vec3(Math.cos(a), 0.0, Math.sin(a));
    }

    /** The eye of the slot's blossom. */
    public static Vec3 blossom(Vec3 center, int slot, double time) {
        return center.add(outward(slot, time).scale(RADIUS))
                .add(0.0, BOB * Math.sin(time * 0.1 + slot * 1.3), 0.0);
    }

    /** Unit normal of the blossom's face: up, leaning outward. */
    public static Vec3 normal(int slot, double time) {
        return outward(slot, time).scale(Math.sin(TILT)).add(0.0, Math.cos(TILT), 0.0);
    }

    /** Unit vector in the blossom's face from its eye along one petal; five petals are spread evenly. */
    public static Vec3 petalDirection(int slot, int petal, double time) {
        double a = angle(slot, time);
        Vec3 tangent = new Vec3(-Math.sin(a), 0.0, Math.cos(a)); // lies in the face: normal to outward and up
        Vec3 across = normal(slot, time).cross(tangent);
        double b = petal * (Math.PI * 2 / SLOTS) + time * PETAL_SPIN + slot;
        return tangent.scale(Math.cos(b)).add(across.scale(Math.sin(b)));
    }

    /** The middle of one petal of the slot's blossom. */
    public static Vec3 petal(Vec3 center, int slot, int petal, double time) {
        return blossom(center, slot, time).add(petalDirection(slot, petal, time).scale(PETAL_REACH));
    }
}
