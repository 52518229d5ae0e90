// Stand-in for Curios' top.theillusivec4.curios.api.SlotResult: plain, for running JalnoVel here.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
