/*
 * Looks up amulets worn in Curios slots and their active abilities, and carries out a key-press
 * activation on the server. equipped is the shared query that find and tryActivateAbility build
 * on. find returns the first ability of a given class across worn amulets, together with where it
 * came from. tryActivateAbility checks imprisonment, sneak fusion and cooldown, then activates,
 * and only after that starts the cooldown and spends a charge, in that order.
 */
package com.jalnovel.amulet;

import com.jalnovel.seal.SealPrison;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class Amulets {
    public record Found<T extends ActiveAbility>(T ability, AbilityOrigin origin, ItemStack stack) {
    }

    private Amulets() {
    }

    public static List<SlotResult> equipped(LivingEntity entity) {
        // Returns an empty list when the entity has no Curios inventory.
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.findCurios(stack -> stack.getItem() instanceof AmuletItem))
                .orElse(List.of());
    }

    @Nullable
    public static <T extends ActiveAbility> Found<T> find(LivingEntity entity, Class<T> type) {
        // The first match wins, in the order Curios reports slots and then in the amulet's ability
        // order, sneak fusions included.
        for (SlotResult result : equipped(entity)) {
            ItemStack stack = result.stack();
            for (AbilityOrigin origin : ((AmuletItem) stack.getItem()).abilities(stack)) {
                if (type.isInstance(origin.ability())) {
                    return new Found<>(type.cast(origin.ability()), origin, stack);
                }
            }
        }
        return null;
    }

    /**
     * Activate the worn amulet's ability bound to the key; refused while imprisoned or recharging.
     * On success starts the cooldown and spends a charge where the ability consumes one.
     */
    public static void tryActivateAbility(ServerPlayer player, int slot) {
        if (SealPrison.isImprisoned(player)) { // powers sealed while imprisoned
            player.displayClientMessage(Component.translatable("message.jalnovel.sealed_powers")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Only the first worn amulet with an ability on this key is used; the loop returns after
        // it even when activation is refused.
        for (SlotResult result : equipped(player)) {
            ItemStack stack = result.stack();
            AmuletItem amulet = (AmuletItem) stack.getItem();
            AbilityOrigin origin = amulet.abilityAt(stack, slot);
            if (origin == null) {
                continue;
            }
            AbilityOrigin sneak = player.isShiftKeyDown()
                    ? amulet.sneakAbilityAt(stack, slot) : null; // fusion beats basic while crouching
            if (sneak != null) {
                origin = sneak;
            }
            ActiveAbility ability = origin.ability();
            long remaining = AbilityCooldowns.remainingTicks(player, origin);
            if (remaining > 0) {
                player.displayClientMessage(Component.translatable("message.jalnovel.ability_recharging",
                        stack.getHoverName(), (remaining + 19) / 20).withStyle(ChatFormatting.RED), true);
                return;
            }
            // A refused activation returns before the cooldown and charge steps, so nothing is
            // spent.
            if (!ability.activate(player, stack)) {
                return;
            }
            if (ability.cooldownTicks() > 0) {
                AbilityCooldowns.start(player, origin, ability.cooldownTicks());
            }
            // Amulets whose definition has zero charges are never consumed, even when the ability
            // consumes charges.
            if (ability.consumesCharge() && amulet.definition(stack).charges() > 0) {
                amulet.consumeCharge(player, result);
            }
            return;
        }
        player.displayClientMessage(Component.translatable("message.jalnovel.no_ability",
                slot + 1).withStyle(ChatFormatting.GRAY), true);
    }
}
