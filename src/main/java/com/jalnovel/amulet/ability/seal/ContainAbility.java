package com.jalnovel.amulet.ability.seal;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.ability.sovereign.AuraSight;
import com.jalnovel.entity.ContainmentEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Containment &mdash; throw up walls where you stand, let them spread, then set and hold them.
 *
 * <p>Casting again while the walls spread sets them; sneaking while they stand drops them.
 */
public record ContainAbility(float mostReach, int holdTicks, int cooldownTicks) implements ActiveAbility {
    @Override
    public Component description() {
        // Integer division: 30 ticks shows as 1 second.
        int seconds = holdTicks / 20;
        return Component.translatable("tooltip.jalnovel.ability.contain", (int) mostReach, seconds);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        // Each player has at most one containment, and every branch below acts on it.
        ContainmentEntity walls = ContainmentEntity.of(player);
        if (walls == null) {
            // The reach scales with the caster's power, up to mostReach.
            float reach = SealRank.containReach(AuraSight.power(player), mostReach);
            level.addFreshEntity(new ContainmentEntity(level, player, reach, holdTicks,
                    ((AmuletItem) stack.getItem()).originOf(stack, this), cooldownTicks));
            player.displayClientMessage(Component.translatable("message.jalnovel.contain_spreading",
                    Math.round(reach)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        } else if (walls.isSpreading()) {
            walls.set();
            player.displayClientMessage(Component.translatable("message.jalnovel.contain_set",
                    Math.round(walls.reach(0.0F)), holdTicks / 20).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        } else if (player.isShiftKeyDown()) {
            walls.drop();
            player.displayClientMessage(Component.translatable("message.jalnovel.contain_dropped")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        } else {
            player.displayClientMessage(Component.translatable("message.jalnovel.contain_standing",
                    (walls.ticksLeft() + 19) / 20).withStyle(ChatFormatting.GRAY), true);
        }
        // The cast itself never reports success; the containment entity is handed cooldownTicks.
        return false;
    }
}
