/*
 * Runs the cooldowns command with the Shadow Amulet worn and compares each reply's lines whole.
 * While cooldowns are off, two presses of ability 0 give no message. Once they are on, the second
 * press reports the 60-second recharge. Bare, the command flips the current setting each time.
 */
package com.jalnovel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** K3: /jalnovel cooldowns switches the operator's ability cooldowns off and on; bare, it toggles them. */
class ModCommandsTest {
    @Test
    void cooldownsCommandSwitchesAndTogglesCooldowns() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.SHADOW_AMULET.get()));
        assertEquals(List.of("Ability cooldowns off"), Game.run("/jalnovel cooldowns off"));
        // Messages are read from this index, so output from before the command does not count.
        int from = player.messages.size();
        Game.press(0);
        Game.press(0);
        assertEquals(List.of(), Game.messagesSince(from));
        assertEquals(List.of("Ability cooldowns on"), Game.run("/jalnovel cooldowns"));
        from = player.messages.size();
        Game.press(0);
        Game.press(0);
        // The first press uses the amulet and the second hits its 60-second cooldown.
        assertEquals(List.of("Shadow Amulet is recharging (60s)"), Game.messagesSince(from));
        assertEquals(List.of("Ability cooldowns off"), Game.run("/jalnovel cooldowns"));
        assertEquals(List.of("Ability cooldowns on"), Game.run("/jalnovel cooldowns on"));
        Game.tick(400); // the last stealth runs out before the next test
    }
}
