/*
 * Fuses shadow, recall and geomancy amulets with choices {0, 0, 0} into a Paragon and checks what
 * it carries once worn: Haste as its boon, doubled fall damage as its bane, invisibility from key
 * 0 and a rock shell from key 2.
 */
package com.jalnovel.amulet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** O2: the Paragon casts the keys chosen at the fusion and carries one boon and one bane of its inputs. */
class ParagonAmuletTest {
    @Test
    void paragonCastsTheChosenKeysWithOneBoonAndOneBane() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        List<ItemStack> inputs = List.of(new ItemStack(ModItems.SHADOW_AMULET.get()),
                new ItemStack(ModItems.RECALL_AMULET.get()), new ItemStack(ModItems.GEOMANCY_AMULET.get()));
        Game.wear(Fusion.fuse(inputs, new int[] {0, 0, 0}, player.getRandom()));
        // One tick lets the worn Paragon apply its passive effect before Haste is checked.
        Game.tick(1);
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED));
        player.hurt(player.damageSources().fall(), 2.0f);
        // A 2-point fall hit must cost 4 health, twice the damage dealt.
        assertEquals(player.getMaxHealth() - 4.0f, player.getHealth(), 0.01f);
        Game.press(0);
        assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
        Game.press(2);
        // Key index 2 is the third key; RockShellEntity.of finds the shell cast for this player.
        assertNotNull(RockShellEntity.of(player));
    }
}
