/*
 * Drives the seal amulet's three abilities through the shared Game helpers, one ability index per
 * test. Each test claims a fresh spot, equips the amulet and records the chat size before
 * pressing, so messagesSince returns only that test's lines. The world is then changed between
 * presses, with a wall built or a zombie's health changed, so the same ability is seen first
 * refusing and then succeeding. Each test checks the order of the chat lines along with the
 * blocks, entities or inventory the ability left behind.
 */
package com.jalnovel.amulet.ability.seal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;
import com.jalnovel.seal.SealBarrierBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** B30, B31, B32: the seal amulet's seal opening, capture seal and contain. */
class SealAmuletTest {
    @Test
    void sealOpeningFillsTheDoorwayLookedAt() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        // Taking the count before any press keeps earlier tests' chat out of the indices asserted
        // below.
        int from = Game.player().messages.size();
        // Nothing frames the ground ahead yet, so this press is expected to give the refusal that
        // is checked first.
        Game.press(0);
        // Builds a 5-wide, 4-tall stone wall three blocks ahead, covering x -2..2 and y 0..3.
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 3; y++) {
                // Only x=0 with y 0 or 1 is skipped, leaving a one-wide, two-high doorway; for
                // example x=0, y=2 is filled because y > 1.
                if (x != 0 || y > 1) Game.overworld().setBlockAndUpdate(at.offset(x, y, 3), Blocks.STONE.defaultBlockState());
            }
        }
        Game.press(0);
        Game.tick(10);
        assertEquals("No opening to seal", Game.messagesSince(from).get(0));
        // Only the prefix is fixed: the 2 openings match the two air cells left in the wall.
        assertTrue(Game.messagesSince(from).get(1).startsWith("Sealing 2 openings for "));
        assertTrue(Game.overworld().getBlockState(at.offset(0, 0, 3)).is(SealBarrierBlock.block()));
        assertTrue(Game.overworld().getBlockState(at.offset(0, 1, 3)).is(SealBarrierBlock.block()));
    }

    @Test
    void captureSealTakesTheWeakerCreatureIntoACube() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        int from = Game.player().messages.size();
        Game.press(1);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 5.5);
        // At 100 max health the zombie is the stronger creature and the next press is refused;
        // dropping it to 20 before the third press lets the capture through.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        Game.press(1);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        Game.press(1);
        // Sixty ticks give the capture time to close and report before the zombie and inventory
        // are checked.
        Game.tick(60);
        List<String> said = Game.messagesSince(from);
        assertEquals("No target to seal", said.get(0));
        assertTrue(said.get(1).startsWith("Zombie is too strong"));
        // subList from index 2 pins the rest of the chat to exactly these two lines, so any extra
        // message fails the test.
        assertEquals(List.of("The seal closes around Zombie", "Zombie was sealed"), said.subList(2, said.size()));
        assertFalse(zombie.isAlive());
        // The cube is expected in inventory slot 0, the first hotbar slot.
        assertTrue(Game.player().getInventory().getItem(0).is(ModItems.SEAL_CUBE.get()));
    }

    @Test
    void containSpreadsSetsHoldsAndDrops() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        int from = Game.player().messages.size();
        // First press starts the spread; the second, 4 ticks later, sets the containment, which
        // gives the first two messages in order.
        Game.press(2);
        Game.tick(4);
        Game.press(2);
        // At 2 blocks per tick eastward, 10 ticks would carry the zombie far past x+6 if the
        // containment did not hold it.
        zombie.setDeltaMovement(2, 0, 0);
        Game.tick(10);
        assertTrue(zombie.getX() < at.getX() + 6);
        // Pressing while the containment stands only reports its time, the third message.
        Game.press(2);
        // Sneaking while pressing drops the containment; sneaking is switched off right after so
        // later tests don't inherit it.
        Game.player().setShiftKeyDown(true);
        Game.press(2);
        Game.player().setShiftKeyDown(false);
        assertEquals(List.of("Spreading: 17 blocks", "Containment set: 5 blocks for 60s", "Containment stands for 60s",
                "Containment dropped"), Game.messagesSince(from));
    }
}
