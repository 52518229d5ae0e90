// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.DataSlot: plain, for running JalnoVel here.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;
    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int value) { data.set(index, value); }
        };
    }
    public abstract int get();
    public abstract void set(int value);
    /** Whether the value moved since the last check (the game then sends it to the client). */
    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
