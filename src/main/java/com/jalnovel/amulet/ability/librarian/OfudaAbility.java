package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.OfudaEntity;
import com.jalnovel.util.Aim;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

/**
 * <b>Ofuda.</b> Sends a paper token carrying three kanji at the living thing you look at, or at
 * yourself if there is none, for a random time between {@code minTicks} and {@code maxTicks}.
 */
public record OfudaAbility(double range, int minTicks, int maxTicks, int cooldownTicks)
        implements ActiveAbility {

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.ofuda",
                (int) range, minTicks / 20, maxTicks / 20);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        // The living thing under the crosshair, skipping armour stands, spectators and what you cannot see.
        LivingEntity target = Aim.lookedAt(player, range,
                e -> e.isAlive() && !e.isSpectator()
                        && !(e instanceof ArmorStand) && !e.isInvisibleTo(player));
        // With nothing under the crosshair, the player targets themself.
        if (target == null) target = player;

        // Three distinct kanji; the chosen one goes last, after the other two.
        RandomSource random = player.getRandom();
        Kanji flipped = Kanji.random(random);
        // Distinct from flipped, and secB from both, unless the 32-try fallback in other returns
        // an excluded kanji.
        Kanji secA = Kanji.other(random, flipped);
        Kanji secB = Kanji.other(random, flipped, secA);
        // Inclusive range: 100 and 200 give 100 to 200. The max of 1 keeps the bound positive when
        // maxTicks is below minTicks, and every roll is then minTicks.
        int ticks = minTicks + random.nextInt(Math.max(1, maxTicks - minTicks + 1));
        ServerLevel level = player.serverLevel();
        level.addFreshEntity(new OfudaEntity(level, player, target,
                new Kanji[]{secA, secB, flipped}, ticks));
        return true;
    }
}
