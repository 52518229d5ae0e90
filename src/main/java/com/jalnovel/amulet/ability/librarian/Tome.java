package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.registry.ModTags;
import com.jalnovel.util.Sounds;
import com.jalnovel.util.StackData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A <b>tome</b> is finite paper: it holds {@value #PAGES} pages, and abilities tear pages from it.
 * When the last page comes out the book itself is spent: the stack is shrunk and scatters
 * into item particles. Creative players keep their books.
 *
 * <p>Pages stored as {@code jalnovel:torn_pages} on the book: absent/0 means intact.
 */
public final class Tome {

    /** Volleys one tome can feed before it is spent. */
    public static final int VOLLEYS = 6;
    /** Total pages a tome holds. Abilities tear {@link PageLoad#volley} per use and clamp to what’s left. */
    public static final int PAGES = VOLLEYS * 3;

    /**
     * Stores pages torn, not pages left. A missing key reads as 0 through getInt, so a book with
     * no data is intact.
     */
    private static final String TORN = "jalnovel:torn_pages";

    private Tome() {
    }

    /** Anything tagged as a tome. */
    public static boolean isTome(ItemStack stack) {
        return stack.is(ModTags.TOMES);
    }

    /** Whether any pages have been torn from this tome. */
    public static boolean isWorn(ItemStack stack) {
        CompoundTag tag = StackData.get(stack);
        // A null tag means no stored data at all, so nothing has been torn.
        return tag != null && tag.getInt(TORN) > 0;
    }

    /** Pages this tome has left. */
    public static int pagesLeft(ItemStack stack) {
        CompoundTag tag = StackData.get(stack);
        // Clamped so that a stored count above PAGES reads as 0, never negative. For example, 7
        // torn gives 18 − 7 = 11 left.
        return Math.max(0, PAGES - (tag == null ? 0 : tag.getInt(TORN)));
    }

    /**
     * The hand holding a tome — main hand preferred — or {@code null}.
     */
    public static @Nullable InteractionHand heldTome(LivingEntity holder) {
        // values() lists MAIN_HAND before OFF_HAND, which is what makes the main hand win.
        for (InteractionHand hand : InteractionHand.values()) {
            if (isTome(holder.getItemInHand(hand))) return hand;
        }
        return null;
    }

    /** Tears {@code pages} from the tome in {@code hand}; a depleted tome is consumed into scraps.
     *  Creative: never worn, never consumed. */
    public static void tear(ServerPlayer player, InteractionHand hand, int pages) {
        ItemStack book = player.getItemInHand(hand);
        if (player.getAbilities().instabuild) return;
        // The new total torn. With 12 already torn, tearing 3 gives 15, which is under 18 and only
        // gets stored. Tearing 6 at 15 gives 21, which spends the book.
        int torn = PAGES - pagesLeft(book) + pages;
        if (torn < PAGES) {
            StackData.update(book, tag -> tag.putInt(TORN, torn));
            return;
        }
        // Copy one item before shrinking, so the particles and the message still have the book
        // once the stack empties.
        ItemStack spent = book.copyWithCount(1);
        book.shrink(1);
        // The books left in the stack share this stack's data, so clear the count to give the next
        // book all its pages.
        StackData.remove(book, TORN); // the rest of the stack starts fresh
        ServerLevel level = player.serverLevel();
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.5)).add(0.0, -0.4, 0.0);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, spent), at.x, at.y, at.z, 16, 0.15, 0.15, 0.15, 0.08);
        Sounds.play(level, at, SoundEvents.ITEM_BREAK, 0.8F, 0.8F);
        Sounds.play(level, at, SoundEvents.BOOK_PAGE_TURN, 1.0F, 0.6F);
        player.displayClientMessage(Component.translatable("message.jalnovel.book_spent",
                spent.getHoverName()).withStyle(ChatFormatting.GRAY), true);
    }
}
