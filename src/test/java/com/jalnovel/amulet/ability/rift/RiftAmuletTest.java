/*
 * Checks the rift amulet, where each of slots 0, 1 and 2 opens a gate to one dimension.
 * stepThrough presses a slot, finds the entry rift near the player, walks him into it and checks
 * the dimension he ends up in. The round trip must run Nether, End, Overworld, each step starting
 * from where the last one left the player.
 */
package com.jalnovel.amulet.ability.rift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalnovel.Game;
import com.jalnovel.entity.RiftEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B26: the rift amulet's gates to the Nether, the End and the Overworld. */
class RiftAmuletTest {
    @Test
    void riftsCarryThePlayerThroughEachDimension() {
        Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.RIFT_AMULET.get()));
        stepThrough(0, Level.NETHER);
        stepThrough(1, Level.END);
        // The Overworld gate works from the End, closing the round trip.
        stepThrough(2, Level.OVERWORLD);
    }

    private static void stepThrough(int key, ResourceKey<Level> destination) {
        ServerPlayer player = Game.player();
        Game.press(key);
        // Takes the first rift within 4 blocks of the player that is not an exit gate.
        RiftEntity rift = player.serverLevel().getEntitiesOfClass(RiftEntity.class, new AABB(player.blockPosition()).inflate(4),
                gate -> !gate.isExit()).get(0);
        // Waits 20 ticks before walking in, then 3 more for the crossing.
        Game.tick(20);
        player.teleportTo(rift.getX(), rift.getY(), rift.getZ());
        Game.tick(3);
        assertEquals(destination, player.level().dimension());
    }

    @Test
    void riftRefusesTheSameDimensionAndAWallAhead() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.RIFT_AMULET.get()));
        int from = Game.player().messages.size();
        // Slot 2 leads to the Overworld, where the player already stands, so it is refused.
        Game.press(2);
        // Stone one block ahead along +z at head height leaves no room to open a rift.
        Game.overworld().setBlockAndUpdate(at.offset(0, 1, 1), Blocks.STONE.defaultBlockState());
        Game.press(0);
        assertEquals(List.of("You are already in the Overworld", "No room for a rift"), Game.messagesSince(from));
        // Neither refusal leaves a rift near the spot.
        assertEquals(List.of(), Game.overworld().getEntitiesOfClass(RiftEntity.class, new AABB(at).inflate(8)));
    }
}
