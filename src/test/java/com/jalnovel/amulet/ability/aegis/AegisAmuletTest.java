/*
 * Checks the aegis amulet's two casts against real monsters spawned on a fresh floor. The mirror
 * ward sends a zombie's blow back and turns a skeleton's arrow around until it lapses; the dome
 * pushes a zombie out past 7 blocks, hurts it as it is put back at the edge, and gives the player
 * regeneration and resistance.
 */
package com.jalnovel.amulet.ability.aegis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.BarrierEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** B14, B15: the aegis amulet's mirror ward and dome. */
class AegisAmuletTest {
    /** B14: while the ward stands blows are turned back on the attacker and arrows sent back; then blows land. */
    @Test
    void mirrorWardTurnsBlowsBackOnTheAttacker() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.AEGIS_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        // The zombie's attack attribute is the damage one blow deals, used both for the returned
        // hit and for the later one that lands.
        float blow = (float) zombie.getAttributeValue(Attributes.ATTACK_DAMAGE);
        int from = player.messages.size();
        Game.press(0);
        assertNotNull(BarrierEntity.wardOf(player));
        zombie.doHurtTarget(player);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The zombie loses exactly one blow's worth while the player keeps full health.
        assertEquals(zombie.getMaxHealth() - blow, zombie.getHealth(), 0.01);
        Monster skeleton = Game.spawn(EntityType.SKELETON, at.getX() + 0.5, at.getY(), at.getZ() + 12.5);
        Arrow arrow = new Arrow(Game.overworld(), skeleton, new ItemStack(Items.ARROW), null);
        arrow.setPos(at.getX() + 0.5, at.getY() + 1, at.getZ() + 6.5);
        // The arrow starts 6 blocks along +z and flies along -z at speed 2, straight at the
        // player.
        arrow.shoot(0, 0, -1, 2, 0);
        Game.overworld().addFreshEntity(arrow);
        Game.tick(4);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // A positive z velocity means the arrow was turned back toward the skeleton 12 blocks
        // away.
        assertTrue(arrow.getDeltaMovement().z > 0);
        // After 120 more ticks the returned arrow has hurt the skeleton and the ward has lapsed,
        // so the next blow lands in full.
        Game.tick(120);
        assertTrue(skeleton.getHealth() < skeleton.getMaxHealth());
        assertNull(BarrierEntity.wardOf(player));
        zombie.doHurtTarget(player);
        assertEquals(player.getMaxHealth() - blow, player.getHealth(), 0.01);
        // Only the cast's own line is expected; neither the returned blows nor the end of the ward
        // send a message.
        assertEquals(List.of("Mirror ward"), Game.messagesSince(from));
    }

    /** B15: the dome shoves a monster inside out and singes it as it presses on, and blesses the players within. */
    @Test
    void aegisDomeRepelsMonstersAndBlessesPlayersInside() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.AEGIS_AMULET.get()));
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 3.5, at.getY(), at.getZ() + 0.5);
        int from = player.messages.size();
        Game.press(1);
        Game.tick(20);
        // Twenty ticks after the dome goes up, the zombie that started 3 blocks away must be more
        // than 7 blocks off.
        assertTrue(zombie.distanceToSqr(player) > 7 * 7, "zombie at " + zombie.position());
        // Putting the zombie back 7 blocks out on each of ten ticks keeps it pressing on the edge,
        // where it is hurt.
        for (int i = 0; i < 10; i++) {
            zombie.teleportTo(at.getX() + 7.5, at.getY(), at.getZ() + 0.5);
            Game.tick(1);
        }
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertEquals(List.of("Aegis dome raised"), Game.messagesSince(from));
    }
}
