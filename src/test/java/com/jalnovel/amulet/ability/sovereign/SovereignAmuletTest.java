/*
 * Exercises the sovereign amulet's aura sight, arise and chain binding. Aura sight is checked on
 * the client side, by drawing a frame and counting the vertices queued for the flame glow. Arise
 * and binding are checked through chat lines, the owner recorded by ShadowArmy, ChainBindEntity
 * and the foe's position. The arise test kills a zombie by the player's attack before pressing
 * again, so the raise has a shadow to work on.
 */
package com.jalnovel.amulet.ability.sovereign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.client.renderer.AuraDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.entity.ChainBindEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** B27, B28, B29: the sovereign amulet's aura sight, arise and chain binding. */
class SovereignAmuletTest {
    @Test
    void auraSightWrapsBeingsInFlamesUntilToggledOff() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        // A zombie ahead gives the aura a being to wrap; with none, the vertex count could be zero
        // even with sight on.
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 5.5);
        int from = Game.player().messages.size();
        Game.press(0);
        assertTrue(auraVertices() > 0);
        Game.press(0);
        assertEquals(0, auraVertices());
        assertEquals(List.of("Aura sight on", "Aura sight off"), Game.messagesSince(from));
    }

    /**
     * Renders one frame at partial tick 0, then reads how many vertices the buffer source holds
     * for the skyGlow render type built from AuraDraw.FLAME; above zero means flames were drawn
     * that frame.
     */
    private static int auraVertices() {
        Minecraft client = Game.client();
        client.renderFrame(0);
        return client.renderBuffers().bufferSource().vertexCount(ModRenderTypes.skyGlow(AuraDraw.FLAME));
    }

    @Test
    void ariseRaisesTheExtractedKills() {
        BlockPos at = Game.freshSpot();
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        int from = Game.player().messages.size();
        // Pressed before any kill, arise has nothing to raise and gives the first message.
        Game.press(1);
        Monster zombie = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 2.5);
        // 100 damage from the player's attack source is far beyond the zombie's default 20 health,
        // so it dies by the player's hand.
        zombie.hurt(Game.player().damageSources().playerAttack(Game.player()), 100);
        Game.tick(40);
        Game.press(1);
        Game.tick(20);
        // The counts (1/20) and strength 1 show the single extracted kill being raised.
        assertEquals(List.of("No shadows to raise", "Extracted the shadow of Zombie (1/20)", "Arise! Shadows risen: 1, army strength: 1"),
                Game.messagesSince(from));
        // Army members are the mobs within 10 blocks of the spot whose ShadowArmy owner equals
        // this player's UUID.
        List<Mob> army = Game.overworld().getEntitiesOfClass(Mob.class, new AABB(at).inflate(10),
                mob -> Game.player().getUUID().equals(ShadowArmy.ownerOf(mob)));
        assertEquals(EntityType.ZOMBIE, army.get(0).getType());
    }

    @Test
    void chainBindingHoldsTheWeakerFoe() {
        BlockPos at = Game.freshSpot();
        Game.look(0, 0);
        Game.wear(new ItemStack(ModItems.SOVEREIGN_AMULET.get()));
        int from = Game.player().messages.size();
        Game.press(2);
        Monster brute = Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 5.5);
        // At 100 max health the zombie is too strong to bind; dropping it to 20 before the third
        // press lets the binding go ahead.
        brute.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        Game.press(2);
        brute.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        Game.press(2);
        Game.tick(45);
        List<String> said = Game.messagesSince(from);
        assertEquals("No target to bind", said.get(0));
        assertTrue(said.get(1).startsWith("Zombie is too strong"));
        assertEquals("Binding Zombie", said.get(2));
        assertTrue(ChainBindEntity.isBinding(Game.overworld(), brute));
        // A push of one block per tick over 5 ticks must leave the zombie within 0.1 of its spawn
        // x if the chains hold.
        brute.setDeltaMovement(1, 0, 0);
        Game.tick(5);
        assertEquals(at.getX() + 0.5, brute.getX(), 0.1);
    }
}
