package com.jalnovel.amulet.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.JalnoVel;
import com.jalnovel.registry.ModCriteria;
import com.jalnovel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** P8, P12, P13: passives that save the wearer from death, endermen and the void. */
class RescuePassivesTest {
    /** P8: a fatal fall with the chrono amulet is cheated: the wearer is rewound, told so, and earns the feat. */
    @Test
    void borrowedTimeCheatsAFatalFall() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        int from = player.messages.size();
        Game.wear(new ItemStack(ModItems.CHRONO_AMULET.get()));
        Game.tick(20);
        // A 40-block fall is fatal without the amulet, and 80 ticks let it play out.
        player.teleportTo(spot.getX() + 0.5, spot.getY() + 40, spot.getZ() + 0.5);
        Game.tick(80);
        assertTrue(player.isAlive() && player.getHealth() >= 6);
        // Being rewound puts the wearer back at the height they fell from.
        assertEquals(spot.getY(), player.getY(), 0.01);
        assertTrue(Game.messagesSince(from).contains("You live on borrowed time"));
        assertTrue(ModCriteria.FEAT.metBy(player).contains(JalnoVel.id("borrowed_time")));
    }

    /** P12: with the rift amulet an enderman in the End ignores a stare; in the Overworld it doesn't. */
    @Test
    void endermanCalmHoldsInTheEnd() {
        BlockPos spot = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.RIFT_AMULET.get()));
        // In the Overworld the stare must make the enderman target the player. In the End it must
        // leave its target empty.
        assertEquals(Game.player(), stare(Game.overworld(), spot));
        assertNull(stare(Game.server().getLevel(Level.END), spot));
    }

    private static LivingEntity stare(ServerLevel level, BlockPos spot) {
        ServerPlayer player = Game.player();
        floor(level, spot);
        // Yaw -90 faces east (+x), toward the enderman spawned 6 blocks that way.
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, -90, 0);
        EnderMan enderman = Game.spawn(EntityType.ENDERMAN, spot.getX() + 6.5, spot.getY(), spot.getZ() + 0.5);
        // The pitch looks up from the player's eyes to the enderman's, 6 blocks off. Minecraft
        // pitch is negative when looking up.
        player.setXRot((float) -Math.toDegrees(Math.atan2(enderman.getEyeY() - player.getEyeY(), 6)));
        Game.tick(3);
        LivingEntity target = enderman.getTarget();
        // Discarded so it can't target anyone in a later stare.
        enderman.discard();
        return target;
    }

    /** P13: in the End the rift amulet carries a wearer falling into the void back to their last ground, once. */
    @Test
    void voidRescueCarriesTheWearerBackOnce() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        ServerLevel end = Game.server().getLevel(Level.END);
        int from = player.messages.size();
        Game.wear(new ItemStack(ModItems.RIFT_AMULET.get()));
        floor(end, spot);
        player.teleportTo(end, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        // Three ticks on the floor let the amulet record this as the last ground.
        Game.tick(3);
        // Thirty blocks east is well off the 17×17 floor, below y -5 and falling.
        player.teleportTo(spot.getX() + 30.5, -5, spot.getZ() + 0.5);
        player.setDeltaMovement(0, -1, 0);
        Game.tick(2);
        assertEquals(spot.getY(), player.getY(), 0.01);
        assertEquals(spot.getX() + 0.5, player.getX(), 0.01);
        assertTrue(Game.messagesSince(from).contains("Rescued from the void"));
        // A second identical fall must not be rescued, so the wearer drops past -5.
        player.teleportTo(spot.getX() + 30.5, -5, spot.getZ() + 0.5);
        player.setDeltaMovement(0, -1, 0);
        Game.tick(2);
        assertTrue(player.getY() < -5);
    }

    /** P13: with the ground last stood on gone, the wearer is carried to the top of the world's centre column. */
    @Test
    void voidRescueFallsBackToTheCentreColumn() {
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = Game.player();
        ServerLevel end = Game.server().getLevel(Level.END);
        BlockPos centre = new BlockPos(0, 90, 0);
        Game.wear(new ItemStack(ModItems.RIFT_AMULET.get()));
        floor(end, spot);
        end.setBlockAndUpdate(centre, Blocks.STONE.defaultBlockState());
        player.teleportTo(end, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        Game.tick(3);
        // Removing the block stood on leaves no last ground to return to.
        end.removeBlock(spot.below(), false);
        player.teleportTo(spot.getX() + 30.5, -5, spot.getZ() + 0.5);
        player.setDeltaMovement(0, -1, 0);
        Game.tick(2);
        // The centre block is removed only after the rescue has used it. The wearer must stand on
        // top of it, at the bottom centre of (0, 91, 0).
        end.removeBlock(centre, false);
        assertEquals(Vec3.atBottomCenterOf(centre.above()), player.position());
    }

    /**
     * Lays a 17×17 stone floor one block below the spot, centred on it.
     */
    private static void floor(ServerLevel level, BlockPos spot) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlockAndUpdate(spot.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
    }
}
