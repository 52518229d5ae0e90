// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory: plain, for running JalnoVel here.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand, indexed as vanilla does (36-39 armour, 40 offhand). */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static boolean isHotbarSlot(int i) { return i >= 0 && i < 9; }
    public int getFreeSlot() { for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i; return -1; }
    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable() && dest.getCount() < dest.getMaxStackSize();
    }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    /** Adds as much of the stack as fits (the stack shrinks by what went in); true if it all went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }
    /**
     * Unlike vanilla, no pop time is set on a stack placed in a slot, so it gets no pickup
     * animation.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged() || !stack.isStackable()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot < 0) { if (player.hasInfiniteMaterials()) { stack.setCount(0); return true; } return false; }
            items.set(slot, stack.copyAndClear());
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            int target = slot == -1 ? getSlotWithRemainingSpace(stack) : slot;
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack dest = getItem(target);
            if (dest.isEmpty()) { setItem(target, stack.copyAndClear()); break; }
            int moved = Math.min(stack.getCount(), dest.getMaxStackSize() - dest.getCount());
            if (moved <= 0) break;
            dest.grow(moved);
            stack.shrink(moved);
        } while (!stack.isEmpty() && stack.getCount() < before && slot == -1);
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) stack.setCount(0);
        return stack.isEmpty();
    }
    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }
    public void dropAll() {
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) {
            ItemStack s = c.get(i);
            if (!s.isEmpty()) { player.drop(s, true, false); c.set(i, ItemStack.EMPTY); }
        }
    }
    /** Ticks every stack where it lies, as the player's tick does. */
    public void tick() {
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.get(i).inventoryTick(player.level(), player, i, selected == i);
    }
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    private NonNullList<ItemStack> compartmentOf(int[] index) {
        for (NonNullList<ItemStack> c : compartments) { if (index[0] < c.size()) return c; index[0] -= c.size(); }
        return null;
    }
    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public ItemStack getItem(int slot) { int[] i = {slot}; NonNullList<ItemStack> c = compartmentOf(i); return c == null ? ItemStack.EMPTY : c.get(i[0]); }
    @Override public ItemStack removeItem(int slot, int count) {
        int[] i = {slot}; NonNullList<ItemStack> c = compartmentOf(i);
        if (c == null || c.get(i[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack s = c.get(i[0]).split(count);
        if (c.get(i[0]).isEmpty()) c.set(i[0], ItemStack.EMPTY);
        return s;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        int[] i = {slot}; NonNullList<ItemStack> c = compartmentOf(i);
        if (c == null) return ItemStack.EMPTY;
        ItemStack s = c.get(i[0]);
        c.set(i[0], ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) { int[] i = {slot}; NonNullList<ItemStack> c = compartmentOf(i); if (c != null) c.set(i[0], stack); }
    /**
     * Does nothing; vanilla bumps a change counter here.
     */
    @Override public void setChanged() {}
    public void clearContent() { for (NonNullList<ItemStack> c : compartments) c.clear(); }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(s.save(player.registryAccess(), t));
        }
        return list;
    }
    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parse(player.registryAccess(), t).orElse(ItemStack.EMPTY);
            if (slot < 36) items.set(slot, s); else if (slot >= 100 && slot < 104) armor.set(slot - 100, s); else if (slot == 150) offhand.set(0, s);
        }
    }
}
