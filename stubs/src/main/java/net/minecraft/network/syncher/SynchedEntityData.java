// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SynchedEntityData: plain, for running JalnoVel here.
// An entity's synced values by id; set marks them dirty and tells the holder; packDirty/assignValues carry them across.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) { this.holder = holder; this.items = items; }

    /** Ids continue from the nearest superclass that defined some. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_IDS.containsKey(owner)) id = LAST_IDS.get(owner) + 1;
        else {
            int parent = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_IDS.containsKey(c)) { parent = LAST_IDS.get(c); break; }
            }
            id = parent + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_IDS.put(owner, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + holder.getClass().getName());
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }
    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** The changed values since the last call, or null when none. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        dirty = false;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) if (item != null && item.dirty) { item.dirty = false; out.add(item.pack()); }
        return out;
    }

    /** The values that differ from their defined defaults, or null when none. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) if (item != null && !Objects.equals(item.value, item.initial)) out.add(item.pack());
        return out.isEmpty() ? null : out;
    }

    /** Takes the values from the other side; the holder hears of each one that changed. */
    public void assignValues(List<DataValue<?>> values) {
        List<DataValue<?>> changed = new ArrayList<>();
        // Unchanged values are skipped and only changed ones reach the holder; Minecraft assigns
        // each value, notifies each accessor and passes the whole list.
        for (DataValue<?> v : values) if (assign(v)) changed.add(v);
        if (!changed.isEmpty()) holder.onSyncedDataUpdated(changed);
    }

    private <T> boolean assign(DataValue<T> v) {
        // No serializer check; Minecraft throws IllegalStateException when it differs from the
        // defined one.
        @SuppressWarnings("unchecked") DataItem<T> item = (DataItem<T>) items[v.id()];
        if (Objects.equals(item.value, v.value())) return false;
        item.value = v.serializer().copy(v.value());
        holder.onSyncedDataUpdated(item.accessor);
        return true;
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.initial = value; this.value = value; }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SyncedDataHolder holder;
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            while (items.size() <= accessor.id()) items.add(null);
            if (items.get(accessor.id()) != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.set(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * Undefined ids stay null; Minecraft's build throws when any id up to the class's highest
         * is undefined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(holder, items.toArray(new DataItem<?>[0])); }
    }
}
