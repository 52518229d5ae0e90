// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.tick.LevelTickEvent: plain, for running JalnoVel here.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Both constructor arguments are dropped, while NeoForge's event exposes the level and hasTime.
 */
public abstract class LevelTickEvent extends Event {
    protected LevelTickEvent(BooleanSupplier hasTime, Level level) {}

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier hasTime, Level level) { super(hasTime, level); }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier hasTime, Level level) { super(hasTime, level); }
    }
}
