// Stand-in for Curios' top.theillusivec4.curios.api.client.CuriosRendererRegistry: plain, for running JalnoVel here.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

import top.theillusivec4.curios.client.CuriosRenderLayer;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> SUPPLIERS = new HashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new HashMap<>();

    private CuriosRendererRegistry() {
    }

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        CuriosRenderLayer.init();
        SUPPLIERS.put(item, renderer);
        RENDERERS.remove(item);
    }

    /**
     * Builds each renderer on its first lookup; Curios builds them all in a separate load step
     * instead.
     */
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = SUPPLIERS.get(item);
        return supplier == null ? Optional.empty()
                : Optional.of(RENDERERS.computeIfAbsent(item, i -> supplier.get()));
    }
}
