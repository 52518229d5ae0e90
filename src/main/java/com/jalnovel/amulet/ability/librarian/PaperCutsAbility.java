/*
 * Fires a volley of page projectiles from a tome held in either hand, then tears that same number
 * of pages from it through Tome.tear. The volley size comes from the book's PageLoad, clamped to
 * Tome.pagesLeft. A nearly spent tome therefore fires fewer pages, and the throw that tears its
 * last page consumes the book. Enchanted loads add extra particles and a sound.
 */
package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.PageEntity;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Paper Cuts: tear a volley of pages out of the tome in hand and fling them. The volley is
 *  capped by the pages the tome has left, and every throw tears that many pages from it. */
public record PaperCutsAbility(double range, float damage, int cooldownTicks) implements ActiveAbility {

    /** Pages per shot. */
    private static final int BASE_VOLLEY = 3;
    /** Shots one tome can feed before it is spent. */
    private static final int VOLLEYS = 6;

    @Override
    public Component description() {
        // The second argument is the full page count one tome offers, 3 * 6 = 18, the same value
        // as Tome.PAGES.
        return Component.translatable("tooltip.jalnovel.ability.paper_cuts", BASE_VOLLEY, BASE_VOLLEY * VOLLEYS);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        InteractionHand hand = Tome.heldTome(player);
        if (hand == null) {
            player.displayClientMessage(
                    Component.translatable("message.jalnovel.paper_cuts_no_book").withStyle(ChatFormatting.RED),
                    true);
            return false;
        }
        ItemStack book = player.getItemInHand(hand);
        PageLoad load = PageLoad.of(book);
        // Worked example: with 16 of 18 pages torn, pagesLeft is 2, so a load volley of 3 fires
        // only 2 pages, and the following tear reaches 18 torn and consumes the book.
        int volley = Math.min(load.volley(), Tome.pagesLeft(book));

        ServerLevel level = player.serverLevel();
        for (int i = 0; i < volley; i++) {
            level.addFreshEntity(new PageEntity(level, player, i, volley, load, damage, range));
        }
        // Runs after the spawn loop and after load was read, because it may shrink the stack;
        // creative players lose no pages.
        Tome.tear(player, hand, volley);

        player.swing(hand, true);
        Vec3 hands = player.getEyePosition().add(player.getLookAngle().scale(0.6))
                .add(0.0, -0.3, 0.0);
        level.sendParticles(PageEntity.scraps(), hands.x, hands.y, hands.z,
                5, 0.15, 0.15, 0.15, 0.05);
        if (load.isEnchanted()) {
            level.sendParticles(ParticleTypes.ENCHANT, hands.x, hands.y, hands.z, 12, 0.3, 0.3, 0.3, 0.6);
        }
        Sounds.play(level, hands, SoundEvents.BOOK_PAGE_TURN, 1.2F, 0.8F);
        Sounds.play(level, hands, SoundEvents.BOOK_PAGE_TURN, 1.0F, 1.3F);
        if (load.isEnchanted()) {
            Sounds.play(level, hands, SoundEvents.ENCHANTMENT_TABLE_USE, 0.7F, 1.5F);
        }
        return true;
    }
}
