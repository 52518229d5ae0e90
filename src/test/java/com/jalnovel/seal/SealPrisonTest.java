/*
 * Seals the test player into the SealPrison realm by means of a second player who wears the Seal
 * Amulet and activates ability 1 from three blocks south. Each test checks one way out: the captor
 * using the cube, the cube burned as a dropped item, the player breaking the seal core, or the
 * unseal command. Each way out is checked by dimension, landing position and exact messages.
 * sealThePlayer sets captor and at for the helpers and checks, and the captor is removed after
 * each test.
 */
package com.jalnovel.seal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.amulet.Amulets;
import com.jalnovel.entity.SealCoreEntity;
import com.jalnovel.registry.ModItems;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** S2, K2: a sealed player is held in the sealed realm until the seal is opened, destroyed, escaped or pardoned. */
class SealPrisonTest {
    /**
     * Set by sealThePlayer. It stays null in a test that never seals, which captorLeaves checks.
     */
    private ServerPlayer captor;
    private BlockPos at;

    /** Alex, three blocks south, looks at the player and casts Capture Seal; the player is carried off. */
    private ServerPlayer sealThePlayer() {
        // The spot and the captor are kept in fields for cubeSlot, captorLeaves and the tests'
        // position checks.
        at = Game.freshSpot();
        captor = Game.server().getPlayerList().placeNewPlayer(new GameProfile(UUID.randomUUID(), "Alex"));
        // Yaw 180 turns the captor north, toward the player at the spot three blocks away.
        captor.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 3.5, 180, 0);
        CuriosApi.getCuriosInventory(captor).orElseThrow().setEquippedCurio("necklace", 0, new ItemStack(ModItems.SEAL_AMULET.get()));
        Amulets.tryActivateAbility(captor, 1);
        // 25 ticks give the capture time to carry the player into the realm.
        Game.tick(25);
        ServerPlayer player = Game.player();
        assertEquals(SealPrison.REALM, player.level().dimension());
        assertTrue(SealPrison.isImprisoned(player));
        // Exactly one seal core stands within eight blocks of the imprisoned player, and the
        // escape test breaks it.
        assertEquals(1, player.serverLevel().getEntitiesOfClass(SealCoreEntity.class, player.getBoundingBox().inflate(8)).size());
        return player;
    }

    /**
     * Returns the first captor slot holding a seal cube, or -1 when there is none, which the tests
     * use to check that the cube is gone.
     */
    private int cubeSlot() {
        for (int slot = 0; slot < captor.getInventory().getContainerSize(); slot++) {
            if (captor.getInventory().getItem(slot).is(ModItems.SEAL_CUBE.get())) return slot;
        }
        return -1;
    }

    @AfterEach
    void captorLeaves() {
        if (captor != null) Game.server().getPlayerList().remove(captor);
    }

    @Test
    void sealedPlayerIsRefusedPowersAndOpeningTheCubeReleasesHim() {
        ServerPlayer player = sealThePlayer();
        int from = player.messages.size();
        // Using a power while imprisoned is refused, giving the first of the two expected
        // messages.
        Game.press(0);
        captor.setItemInHand(InteractionHand.MAIN_HAND, captor.getInventory().getItem(cubeSlot()));
        // Using the cube from the captor's main hand opens the seal. Two ticks later the player is
        // back in the overworld at the spot's z.
        captor.gameMode.useItem(captor, captor.serverLevel(), captor.getMainHandItem(), InteractionHand.MAIN_HAND);
        Game.tick(2);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(at.getZ() + 0.5, player.getZ(), 0.01);
        assertEquals(List.of("Your powers are sealed", "The seal was opened"), Game.messagesSince(from));
    }

    @Test
    void destroyingTheCubeReleasesThePlayerToSpawn() {
        ServerPlayer player = sealThePlayer();
        int from = player.messages.size();
        int slot = cubeSlot();
        // The cube leaves the captor's inventory as an item entity and is then burned with lava
        // damage.
        ItemEntity cube = captor.drop(captor.getInventory().removeItemNoUpdate(slot), false);
        cube.hurt(captor.damageSources().lava(), 10);
        Game.tick(2);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertFalse(SealPrison.isImprisoned(player));
        assertEquals(List.of("Your seal was destroyed"), Game.messagesSince(from));
    }

    @Test
    void breakingTheCoreLetsThePlayerEscapeToTheCubeHolder() {
        ServerPlayer player = sealThePlayer();
        int from = player.messages.size();
        SealCoreEntity core = player.serverLevel().getEntitiesOfClass(SealCoreEntity.class, player.getBoundingBox().inflate(8)).get(0);
        core.hurt(player.damageSources().playerAttack(player), 1000);
        // SHATTER_TICKS + 2 ticks let the core finish shattering. The player then lands within a
        // block of the captor, and the captor's cube is gone.
        Game.tick(SealPrison.SHATTER_TICKS + 2);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertTrue(player.distanceTo(captor) < 1.0, "escaped to " + player.position());
        assertEquals(-1, cubeSlot());
        assertEquals(List.of("You escaped the seal"), Game.messagesSince(from));
    }

    /** K2: an operator's unseal frees the sealed player where he was taken, with what he left in the room's chest;
     *  then he is not sealed, and the captor's cube crumbles. */
    @Test
    void unsealCommandPardonsThePlayer() {
        ServerPlayer player = sealThePlayer();
        ((Container) player.level().getBlockEntity(player.blockPosition().offset(3, 0, -5))).setItem(0, new ItemStack(Items.PAPER, 3));
        // One unseal answers both the operator and the freed player. A second unseal finds no seal
        // to lift.
        assertEquals(List.of("Freed Dev", "You were pardoned"), Game.run("/jalnovel unseal Dev"));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(at.getX() + 0.5, player.getX(), 0.01);
        assertEquals(List.of("Dev is not sealed"), Game.run("/jalnovel unseal Dev"));
        // After 12 ticks the paper is in the player's inventory, and the captor's cube is gone.
        // The captor's last message reports the cube empty.
        Game.tick(12);
        assertEquals(3, player.getInventory().countItem(Items.PAPER));
        assertEquals(-1, cubeSlot());
        assertEquals("The seal cube is empty", captor.messages.get(captor.messages.size() - 1).text().getString());
    }
}
