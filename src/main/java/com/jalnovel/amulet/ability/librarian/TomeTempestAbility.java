package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.amulet.ActiveAbility;
import com.jalnovel.entity.PageStormEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Tome Tempest: nearby bookshelves (and plain books from the inventory) feed a storm of pages
 *  that attacks the caster's foes. Each shelf gives up to {@value #BOOKS_PER_SHELF} books. */
public record TomeTempestAbility(int shelfRadius, int maxPages, double range, float damage, int cooldownTicks)
        implements ActiveAbility {

    /** Books a single bookshelf contributes. */
    public static final int BOOKS_PER_SHELF = 3;

    @Override
    public Component description() {
        return Component.translatable("tooltip.jalnovel.ability.tome_tempest",
                shelfRadius, BOOKS_PER_SHELF, maxPages, 12, (int) range);
    }

    @Override
    public boolean activate(ServerPlayer player, ItemStack amulet) {
        ServerLevel level = player.serverLevel();
        // Each source stands for 5 pages (the message shows size × 5), at least one. For example,
        // maxPages 24 gives 4 sources and maxPages 3 gives 1.
        int cap = Math.max(1, maxPages / 5);
        List<BlockPos> sources = new ArrayList<>();
        for (BlockPos shelf : Bookshelves.within(level, player.blockPosition(), shelfRadius)) {
            // One shelf can fill up to three slots. Filling stops as soon as the cap is reached.
            for (int i = 0; i < BOOKS_PER_SHELF && sources.size() < cap; i++) sources.add(shelf);
        }
        // Whatever the shelves can't fill is taken from plain books in the inventory.
        int spent = takeBooks(player, cap - sources.size());
        // Fails only when neither shelves nor books gave anything. Creative players still count
        // books taken, so they pass this check.
        if (sources.isEmpty() && spent == 0) {
            player.displayClientMessage(
                    Component.translatable("message.jalnovel.tome_tempest_no_books", shelfRadius)
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Inventory books (no position) come first, then the shelves.
        List<BlockPos> all = new ArrayList<>();
        // A null entry marks a book from the inventory, since it has no block position.
        for (int i = 0; i < spent; i++) all.add(null);
        all.addAll(sources);
        level.addFreshEntity(new PageStormEntity(level, player, all, range, damage));
        player.displayClientMessage(Component.translatable("message.jalnovel.tome_tempest", all.size(), all.size() * 5)
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** Shrinks up to {@code wanted} books from the inventory — plain books only.
     *  Returns how many were taken. Creative players keep their books. */
    private static int takeBooks(ServerPlayer player, int wanted) {
        Inventory inv = player.getInventory();
        int taken = 0;
        // Stops once wanted is reached and takes part of a stack if that is all it needs. If
        // wanted is 0, nothing is taken.
        for (int i = 0; i < inv.getContainerSize() && taken < wanted; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.is(Items.BOOK)) continue;
            int n = Math.min(stack.getCount(), wanted - taken);
            taken += n;
            // Books are counted even when nothing is shrunk, so creative casts get a full storm.
            if (!player.getAbilities().instabuild) stack.shrink(n);
        }
        if (taken > 0) inv.setChanged();
        return taken;
    }
}
