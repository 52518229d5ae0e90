// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.item.ItemExpireEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Posted when an item entity reaches its age limit; extra life given keeps it alive that many ticks. */
public class ItemExpireEvent extends EntityEvent {
    private int extraLife;

    public ItemExpireEvent(ItemEntity entity) { super(entity); }

    @Override public ItemEntity getEntity() { return (ItemEntity) super.getEntity(); }
    public int getExtraLife() { return extraLife; }
}
