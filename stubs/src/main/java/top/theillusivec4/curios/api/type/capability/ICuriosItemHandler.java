// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: plain, for running JalnoVel here.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    /** Slot id -> its stacks (EMPTY where nothing is worn), read-only; change them with setEquippedCurio. */
    Map<String, List<ItemStack>> getCurios();

    /** Puts the stack in the slot, calling onUnequip on the old stack and onEquip on the new one. */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    Optional<SlotResult> findCurio(String identifier, int index);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    default Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        return findCurios(filter).stream().findFirst();
    }
}
