package com.jalnovel.amulet.ability.chrono;

import com.jalnovel.amulet.ActiveAbility;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Rewind: winds the player back over roughly the last {@code rewindTicks}
 * ticks, along their own recorded path. The ability uses the amulet's
 * wearer-tick hook to record the player's route whenever they are not
 * already mid-rewind.
 *
 * <p>The trail only reaches back {@code rewindTicks} (capped at 10 s by
 * {@link TimeTrail}); if too little has been walked to cover even a short
 * rewind, activation is refused.
 */
public record RewindAbility(int rewindTicks, int cooldownTicks) implements ActiveAbility {

    /** Fewest ticks of trail worth rewinding over — about one second. */
    private static final int MIN_TRAIL_TICKS = 20;

    @Override
    public Component description() {
        // Integer division shows whole seconds only, so 30 ticks reads as 1.
        return Component.translatable("tooltip.jalnovel.ability.rewind", rewindTicks / 20);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack amulet) {
        // Rewinds drives the player's motion during a rewind; those positions
        // are not recorded into the trail.
        if (wearer instanceof ServerPlayer player && !Rewinds.isRewinding(player)) {
            // A second call in the same tick is ignored by TimeTrail, so recording here cannot
            // double up.
            TimeTrail.record(player);
        }
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        // Refuse a second activation while a rewind is still in progress.
        if (Rewinds.isRewinding(player)) return false;
        // Oldest first and at most rewindTicks long. It is shorter if less has been walked, and
        // empty if the trail belongs to another dimension.
        List<TimeTrail.Snapshot> path = TimeTrail.path(player, rewindTicks);
        // This also refuses an empty path, which Rewinds would otherwise have to index into.
        if (path.size() < MIN_TRAIL_TICKS) {
            player.displayClientMessage(
                    Component.translatable("message.jalnovel.rewind_no_trail").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // No extra health floor: arrival health comes from the player and the trail.
        Rewinds.start(player, path, 0);
        return true;
    }
}
