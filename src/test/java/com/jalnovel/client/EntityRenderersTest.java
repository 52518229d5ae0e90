/*
 * Checks that the mod's entities get drawn. The first test spawns each of the mod's entity types
 * straight ahead of the camera and looks for vertices at its distance. The types in CASTER_BOUND
 * are skipped there and reached in the second test by casting abilities through the cast helper. A
 * third test builds a stone frame for the seal amulet and looks for its mark.
 */
package com.jalnovel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.entity.AbsorbedBlockEntity;
import com.jalnovel.entity.RockShellEntity;
import com.jalnovel.registry.ModItems;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** V2: the registered entity renderers and the rock armour layer draw what the game spawns. */
class EntityRenderersTest {
    /**
     * Registry paths of types that the direct-spawn test skips; the second test produces them by
     * casting instead.
     */
    private static final List<String> CASTER_BOUND = List.of("absorbed_block", "barrier", "rock_shell", "page", "ofuda", "seal");

    /**
     * The second test switches to third person, so the camera is put back after each test.
     */
    @AfterEach
    void firstPerson() {
        Game.client().options.setCameraType(CameraType.FIRST_PERSON);
    }

    @Test
    void everyEntityTypeIsDrawnWhereItStands() {
        Minecraft mc = Game.client();
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            // Only types in the jalnovel namespace are checked; vanilla types are left out.
            if (!id.getNamespace().equals("jalnovel") || CASTER_BOUND.contains(id.getPath())) continue;
            BlockPos at = Game.freshSpot();
            Game.player().setYRot(0);
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(Game.overworld());
            // Six blocks along +Z, with the player at yaw 0, puts the entity straight ahead.
            entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 6.5, 0, 0);
            Game.overworld().addFreshEntity(entity);
            // One client tick lets the client receive the new entity before the frame is drawn.
            mc.tick();
            Frame.render();
            // near counts vertices whose distance from the camera is within 3 blocks of the
            // distance to the entity's mid-height.
            assertTrue(Frame.near(entity, 3) > 0, id + " drawn");
        }
    }

    @Test
    void casterBoundEntitiesAreDrawnAsTheirAbilitiesMakeThem() {
        // Third person keeps the player, and the shell around them, in the frame.
        Game.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        cast(ModItems.GEOMANCY_AMULET.get(), 0, 8, Items.AIR);
        // Eight ticks after key 0 of the geomancy amulet, block-atlas cutout vertices must be on
        // screen.
        assertTrue(Frame.of(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS)).size() > 0, "flying rocks");
        Game.tick(30);
        assertTrue(RockShellEntity.clientShell(Game.client().player) != null);
        // The count must be exactly RockShellEntity.PIECES times 24, so any other cutout
        // block-atlas geometry in the frame would make it fail.
        assertEquals(RockShellEntity.PIECES * 24, Frame.render().renderBuffers().bufferSource().vertexCount(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS)));
        Game.player().setXRot(30);
        // Pitched 30 degrees down and holding stone, the player uses key 1 and waits 180 ticks;
        // the returned spot is then searched for AbsorbedBlockEntity instances within 16 blocks.
        BlockPos at = cast(ModItems.GEOMANCY_AMULET.get(), 1, 180, Blocks.STONE.asItem());
        assertTrue(Frame.textured("textures/entity/block_hole_orb.png") > 0);
        List<AbsorbedBlockEntity> absorbed = Game.overworld().getEntitiesOfClass(AbsorbedBlockEntity.class, new AABB(at).inflate(16));
        assertFalse(absorbed.isEmpty());
        // A slack of 1 ties the counted vertices closely to the first absorbed block's distance.
        assertTrue(Frame.near(absorbed.get(0), 1) > 0, "absorbed block");
        Game.player().setXRot(0);
        cast(ModItems.AEGIS_AMULET.get(), 1, 5, Items.AIR);
        assertTrue(Frame.textured("textures/entity/aegis_hex.png") > 0);
        cast(ModItems.LIBRARIAN_AMULET.get(), 0, 5, Items.BOOK);
        assertTrue(Frame.textured("textures/entity/page.png") > 0);
        cast(ModItems.LIBRARIAN_AMULET.get(), 1, 45, Items.AIR);
        assertTrue(Frame.textured("textures/misc/ofuda.png") > 0);
    }

    @Test
    void sealOpeningIsDrawnOverTheOpening() {
        BlockPos at = Game.freshSpot();
        Game.player().setYRot(0);
        // Four stones at z+3, one on either side at height 1 and one below and one above at
        // heights 0 and 2, frame a one-block opening at height 1 straight ahead.
        for (BlockPos wall : List.of(at.offset(-1, 1, 3), at.offset(1, 1, 3), at.offset(0, 0, 3), at.offset(0, 2, 3))) {
            Game.overworld().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        }
        Game.wear(new ItemStack(ModItems.SEAL_AMULET.get()));
        Game.press(0);
        Game.tick(5);
        Frame.render();
        assertTrue(Frame.textured("textures/misc/seal_mark.png") > 0);
    }

    /**
     * Starts each cast on a fresh spot after the refresh command, facing yaw 0 with the given item
     * in hand and a zombie six blocks ahead, then presses the key, ticks and renders, and returns
     * the spot.
     */
    private static BlockPos cast(Item amulet, int key, int ticks, Item held) {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        Game.run("/jalnovel refresh");
        player.setYRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        Game.wear(new ItemStack(amulet));
        Game.spawn(EntityType.ZOMBIE, at.getX() + 0.5, at.getY(), at.getZ() + 6.5);
        Game.press(key);
        Game.tick(ticks);
        Frame.render();
        return at;
    }
}
