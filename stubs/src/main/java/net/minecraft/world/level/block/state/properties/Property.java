// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property: plain, for running JalnoVel here.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * No equals or hashCode here, so properties compare by identity; Minecraft's compare name and
 * value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name; this.clazz = clazz; this.values = values;
    }
    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public Collection<T> getPossibleValues() { return values; }
    public abstract String getName(T value);
    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }
    @Override public String toString() { return name; }
}
