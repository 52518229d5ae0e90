// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: plain, for running JalnoVel here.
package top.theillusivec4.curios.api;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.StandInCurios;

public final class CuriosApi {
    private CuriosApi() {
    }

    /** The wearer's curios, or empty when the data gives its entity type no slots. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return StandInCurios.inventory(entity);
    }
}
