package com.jalnovel.util;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/** The mod's data on an item stack, kept in the stack's custom data component. */
public final class StackData {
    private StackData() {}

    /** A copy of the stack's custom data, or null when it has none. */
    @Nullable
    public static CompoundTag get(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null || data.isEmpty() ? null : data.copyTag();
    }

    /** Edits the custom data in place of a copy; data left empty removes the component. */
    public static void update(ItemStack stack, Consumer<CompoundTag> edit) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, edit);
    }

    public static void putElement(ItemStack stack, String key, CompoundTag element) {
        update(stack, tag -> tag.put(key, element.copy()));
    }

    /** A copy of the compound under {@code key}, or null when there is none. */
    @Nullable
    public static CompoundTag getElement(ItemStack stack, String key) {
        CompoundTag tag = get(stack);
        return tag != null && tag.get(key) instanceof CompoundTag element ? element : null;
    }

    public static void remove(ItemStack stack, String key) {
        CompoundTag tag = get(stack);
        if (tag != null && tag.contains(key)) update(stack, data -> data.remove(key));
    }
}
