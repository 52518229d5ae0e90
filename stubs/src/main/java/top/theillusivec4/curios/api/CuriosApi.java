// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: plain, for running JalnoVel here.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.StandInCurios;

public final class CuriosApi {
    public static final String MODID = "curios";

    private CuriosApi() {
    }

    /** The wearer's curios, or empty when the data gives its entity type no slots. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return StandInCurios.inventory(entity);
    }

    /** Slot ids with their sizes that the data gives this entity. */
    public static Map<String, Integer> getEntitySlots(LivingEntity entity) {
        return StandInCurios.slotsFor(entity);
    }

    /** Whether the stack may go into the slot (the slot's item tag). */
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        return StandInCurios.fits(slotContext.identifier(), stack);
    }
}
