/*
 * Registers the mod's two menu types in the "jalnovel" namespace; each holder resolves only after
 * the registry event runs its supplier.
 */
package com.jalnovel.registry;

import com.jalnovel.bench.JewelersBenchMenu;
import com.jalnovel.obelisk.RunicObeliskMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "jalnovel");

    public static final DeferredHolder<MenuType<?>, MenuType<JewelersBenchMenu>> JEWELERS_BENCH =
            MENU_TYPES.register("jewelers_bench",
                    () -> new MenuType<>(JewelersBenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * IMenuTypeExtension.create takes a factory that also receives a network buffer, so opening
     * this menu can send extra data to the client; the bench uses the vanilla MenuType, whose
     * factory gets no buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RunicObeliskMenu>> RUNIC_OBELISK =
            MENU_TYPES.register("runic_obelisk",
                    () -> IMenuTypeExtension.create(RunicObeliskMenu::new));

    private ModMenus() {}
}
