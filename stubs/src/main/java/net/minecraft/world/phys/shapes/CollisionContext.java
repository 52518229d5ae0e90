// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.CollisionContext: plain, for running JalnoVel here.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return EntityCollisionContext.EMPTY; }
    static CollisionContext of(Entity entity) { return new EntityCollisionContext(entity); }
}
