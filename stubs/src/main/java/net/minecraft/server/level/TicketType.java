// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.TicketType: plain, for running JalnoVel here.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;

    protected TicketType(String name) { this.name = name; }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) { return new TicketType<>(name); }
    @Override public String toString() { return name; }
}
