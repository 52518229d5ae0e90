// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.EntityCollisionContext: plain, for running JalnoVel here.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    public EntityCollisionContext(Entity entity) {}
}
