/*
 * Drives the meteor amulet's volley (slot 0) and shower (slot 1) through the Game helper. The
 * shower test counts explosion sounds recorded by the overworld after the press and measures each
 * one's horizontal distance from the player to check where the meteors land.
 */
package com.jalnovel.amulet.ability.meteor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.MeteorEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B7, B8: the meteor amulet's volley and shower. */
class MeteorAmuletTest {
    /** B7: with nothing in sight the volley is refused; at a zombie in sight it rains meteors on it. */
    @Test
    void meteorVolleyStrikesTheLookedAtFoe() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // Yaw 0 and pitch 0 look level along +z, where the zombie appears eight blocks out.
        player.setYRot(0);
        player.setXRot(0);
        Game.wear(new ItemStack(ModItems.METEOR_AMULET.get()));
        int from = player.messages.size();
        // The zombie is spawned only after this press, so the first volley finds no target.
        Game.press(0);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 8.5);
        Game.press(0);
        // The success message names the target by display name.
        assertEquals(List.of("No target within 64 blocks", "Meteor volley at " + zombie.getDisplayName().getString()),
                Game.messagesSince(from));
        Game.tick(120);
        // 120 ticks of meteors must take at least 15 health from the zombie without touching the
        // caster.
        assertTrue(zombie.getHealth() <= zombie.getMaxHealth() - 15, "health " + zombie.getHealth());
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    /** B8: meteors come down around the caster, never on him, for fifteen seconds. */
    @Test
    void meteorShowerRainsAroundTheCaster() {
        BlockPos at = Game.freshSpot();
        // Lays a 43 × 43 stone floor, 21 blocks each way, so meteors within the 21-block radius
        // hit solid ground.
        for (int x = -21; x <= 21; x++) {
            for (int z = -21; z <= 21; z++) {
                Game.overworld().setBlockAndUpdate(at.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        ServerPlayer player = Game.player();
        Game.wear(new ItemStack(ModItems.METEOR_AMULET.get()));
        // The sound count is taken before the press so only the shower's sounds are measured.
        int sounds = Game.overworld().sounds.size();
        int from = player.messages.size();
        Game.press(1);
        Game.tick(60);
        assertTrue(!Game.overworld().getEntitiesOfClass(MeteorEntity.class, new AABB(at).inflate(60)).isEmpty());
        // 360 ticks in total, 18 seconds, is more than the fifteen-second shower.
        Game.tick(300);
        List<Double> blasts = Game.overworld().sounds.subList(sounds, Game.overworld().sounds.size()).stream()
                .filter(s -> s.sound() == SoundEvents.GENERIC_EXPLODE.value())
                .map(s -> Math.hypot(s.x() - player.getX(), s.z() - player.getZ())).toList();
        // Sixty blasts over fifteen seconds means four meteors a second.
        assertEquals(60, blasts.size());
        // Every blast lands between 2 and 21 blocks from the player: never on him and never off
        // the floor.
        assertTrue(blasts.stream().allMatch(d -> d > 2 && d < 21), blasts.toString());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertTrue(Game.overworld().getEntitiesOfClass(MeteorEntity.class, new AABB(at).inflate(60)).isEmpty());
        assertEquals(List.of("Meteor shower"), Game.messagesSince(from));
    }
}
