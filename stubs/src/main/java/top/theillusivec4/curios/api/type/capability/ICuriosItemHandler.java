// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: plain, for running JalnoVel here.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    LivingEntity getWearer();

    /** Slot id -> its stacks (EMPTY where nothing is worn), read-only; change them with setEquippedCurio. */
    Map<String, List<ItemStack>> getCurios();

    int getSlots();

    /** Puts the stack in the slot, calling onUnequip on the old stack and onEquip on the new one. */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    Optional<SlotResult> findCurio(String identifier, int index);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    List<SlotResult> findCurios(String... identifiers);

    default List<SlotResult> findCurios(Item item) {
        return findCurios(stack -> stack.is(item));
    }

    default Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        return findCurios(filter).stream().findFirst();
    }

    default Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.is(item));
    }

    default boolean isEquipped(Predicate<ItemStack> filter) {
        return findFirstCurio(filter).isPresent();
    }

    default boolean isEquipped(Item item) {
        return findFirstCurio(item).isPresent();
    }
}
