// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer: plain, for running JalnoVel here.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    /** A value the other side may keep (mutable values are copied). */
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> forValueType() { return v -> v; }
    static <T> EntityDataSerializer<T> copying(UnaryOperator<T> copy) { return copy::apply; }
}
