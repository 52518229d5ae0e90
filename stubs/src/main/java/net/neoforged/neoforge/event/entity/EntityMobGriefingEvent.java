// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.EntityMobGriefingEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Asks whether an entity may change blocks; starts from the level's mobGriefing answer. */
public class EntityMobGriefingEvent extends EntityEvent {
    private boolean canGrief;

    public EntityMobGriefingEvent(Level level, Entity entity, boolean canGrief) {
        super(entity);
        this.canGrief = canGrief;
    }

    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
