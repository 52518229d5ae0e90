/*
 * Exercises the librarian amulet's paper cuts (slot 0), ofuda (slot 1) and tome tempest (slot 2).
 * The helper hasKanji checks whether an entity carries the effect of any Kanji value, so the ofuda
 * test doesn't depend on which kanji is drawn. Tests press, tick and then read page counts,
 * health, effects and chat messages.
 */
package com.jalnovel.amulet.ability.librarian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** B23, B24, B25: the librarian amulet's paper cuts, ofuda and tome tempest. */
class LibrarianAmuletTest {
    @Test
    void paperCutsTearPagesFromTheHeldBookAtTheFoe() {
        BlockPos at = Game.freshSpot();
        // The zombies placed six blocks along +z are set in this line of sight.
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.LIBRARIAN_AMULET.get()));
        int from = Game.player().messages.size();
        Game.press(0);
        // An empty hand refuses before any target is sought.
        assertEquals(List.of("Hold a book"), Game.messagesSince(from));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOOK));
        Game.press(0);
        Game.tick(40);
        // One cast tears three pages from the held book, counted by Tome.pagesLeft against
        // Tome.PAGES.
        assertEquals(Tome.PAGES - 3, Tome.pagesLeft(Game.player().getMainHandItem()));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // A Smite page is keener against a zombie (minecraft:sensitive_to_smite) than a plain page.
        float plainLoss = zombie.getMaxHealth() - zombie.getHealth();
        // The first zombie is removed so the second cast can only hit the fresh one.
        zombie.discard();
        Monster next = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        ItemStack smiteBook = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable smite = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        smite.set(Game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.SMITE), 1);
        EnchantmentHelper.setEnchantments(smiteBook, smite.toImmutable());
        Game.player().setItemInHand(InteractionHand.MAIN_HAND, smiteBook);
        // The refresh command runs before the second cast, as it does before each repeat press in
        // these tests.
        Game.run("/jalnovel refresh");
        Game.press(0);
        Game.tick(40);
        assertTrue(next.getMaxHealth() - next.getHealth() > plainLoss);
    }

    @Test
    void ofudaSealsAKanjiOnTheTargetOrElseOnTheCaster() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.LIBRARIAN_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        // With a zombie ahead the kanji goes on the zombie.
        Game.press(1);
        Game.tick(80);
        assertTrue(hasKanji(zombie));
        // Once the zombie is removed there is no target, so the next ofuda falls on the caster.
        zombie.discard();
        Game.run("/jalnovel refresh");
        int from = Game.player().messages.size();
        Game.press(1);
        Game.tick(80);
        assertTrue(hasKanji(Game.player()));
        // The message names one of four ofuda kinds and a duration in whole seconds.
        assertTrue(Game.messagesSince(from).get(0).matches("(Heal|Strength|Ward|Swift) ofuda for \\d+s"));
    }

    /**
     * True when the entity has the effect of at least one Kanji value.
     */
    private static boolean hasKanji(LivingEntity entity) {
        return List.of(Kanji.values()).stream().anyMatch(kanji -> entity.hasEffect(kanji.effect()));
    }

    @Test
    void tomeTempestFeedsOnBooksAndShelves() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.LIBRARIAN_AMULET.get()));
        int from = Game.player().messages.size();
        // Nothing is gathered yet, so the first press is refused.
        Game.press(2);
        Game.player().getInventory().add(new ItemStack(Items.BOOK, 2));
        Game.overworld().setBlockAndUpdate(at.offset(3, 0, 0), Blocks.BOOKSHELF.defaultBlockState());
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 3.5);
        Game.press(2);
        // Two inventory books plus the shelf make 5 books, so the shelf counts as 3; 25 pages is 5
        // per book.
        assertEquals(List.of("No books within 20 blocks", "Tome tempest: 5 books, 25 pages"), Game.messagesSince(from));
        // Casting takes every book from the inventory.
        assertFalse(Game.player().getInventory().contains(new ItemStack(Items.BOOK)));
        Game.tick(300);
        // The third message since the start reports the release, with the one zombie as the only
        // target.
        assertEquals("Released 25 pages at 1 targets", Game.messagesSince(from).get(2));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }
}
