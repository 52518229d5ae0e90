package com.jalnovel;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.ability.recall.ReturnPoints;
import com.jalnovel.amulet.ability.stealth.ShadowMarks;
import com.jalnovel.amulet.ability.strike.GodStrikes;
import com.jalnovel.amulet.ability.strike.StrikeTargets;
import com.jalnovel.client.ModKeyMappings;
import com.jalnovel.util.PlayerData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.CuriosApi;

/** Starts the stand-in game with the mod once per test JVM, as the start command does, and plays as its player. */
public final class Game {
    /**
     * Each freshSpot call moves 1000 blocks further along x, so floors and leftovers of earlier
     * tests never overlap; the third call centers on (3000, 64, 0).
     */
    private static int spot;

    private Game() {}

    public static Minecraft client() { return Main.start(); }

    /**
     * The client is started first so the server exists before it is asked for.
     */
    public static MinecraftServer server() { client(); return Main.server(); }

    /**
     * Takes the first listed player; every helper assumes that is the one playing.
     */
    public static ServerPlayer player() { return server().getPlayerList().getPlayers().get(0); }

    public static ServerLevel overworld() { return server().overworld(); }

    public static void tick(int n) { client(); Main.tick(n); }

    /** Runs a typed command line as the player and gives the texts of the messages it answered with. */
    public static List<String> run(String line) {
        ServerPlayer player = player();
        // Counted before the command runs, so only its own answers are returned.
        int before = player.messages.size();
        server().runCommand(player, line);
        tick(1);
        return player.messages.subList(before, player.messages.size()).stream().map(m -> m.text().getString()).toList();
    }

    /** The texts of every message the player got since {@code from}. */
    public static List<String> messagesSince(int from) {
        // from must not exceed the current message count, or subList throws.
        return player().messages.subList(from, player().messages.size()).stream().map(m -> m.text().getString()).toList();
    }

    /** Puts the stack in the player's necklace slot, as Curios does when it is equipped. */
    public static void wear(ItemStack amulet) {
        CuriosApi.getCuriosInventory(player()).orElseThrow().setEquippedCurio("necklace", 0, amulet);
        tick(1);
    }

    /** Presses and releases the ability key of the slot (0-2) for one client tick, then lets the server act. */
    public static void press(int slot) {
        Minecraft mc = client();
        mc.pressKey(ModKeyMappings.ABILITY_KEYS[slot].getKey());
        tick(1);
        // Released before the second tick, so the mapping sees one press and the ability is cast
        // once.
        mc.releaseKey(ModKeyMappings.ABILITY_KEYS[slot].getKey());
        tick(1);
    }

    /** Turns the player to the yaw and pitch, as moving the mouse does (yaw 0 faces +z, pitch 90 straight down). */
    public static void look(float yaw, float pitch) {
        // Nothing ticks here; the new facing counts from the next press or tick.
        player().setYRot(yaw);
        player().setXRot(pitch);
    }

    /** Spawns a creature of the type at the spot in the player's level, as a spawn egg would. */
    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(player().serverLevel());
        // Positioned before it joins the level, so it enters at the given spot.
        entity.moveTo(x, y, z, 0, 0);
        player().serverLevel().addFreshEntity(entity);
        return entity;
    }

    /** Right-clicks the block's face with what the player holds, as the server takes a click, then ticks. */
    public static InteractionResult useOn(BlockPos pos, Direction face) {
        ServerPlayer p = player();
        // The click lands in the middle of the face: for pos (0, 63, 0) and UP the hit is at (0.5,
        // 64.0, 0.5).
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false);
        InteractionResult result = p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(),
                InteractionHand.MAIN_HAND, hit);
        tick(1);
        return result;
    }

    /** Places the block item on the floor under {@code pos} as the player does holding it, then uses the block. */
    public static void placeAndOpen(Item item, BlockPos pos) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicking the top of the block below puts the new block at pos; the second click uses
        // that block.
        useOn(pos.below(), Direction.UP);
        useOn(pos, Direction.SOUTH);
    }

    /** Right-clicks the air with what the player holds, as the server takes a click, then ticks. */
    public static InteractionResult use() {
        ServerPlayer p = player();
        InteractionResult result = p.gameMode.useItem(p, p.serverLevel(), p.getMainHandItem(),
                InteractionHand.MAIN_HAND);
        tick(1);
        return result;
    }

    /** A fresh stone floor far from earlier tests, the player standing on it healed, bare and empty-handed,
     *  facing +z, with cooldowns on and none running, carrying no return point, mark, rescue timer, shadow or
     *  charging strike from earlier tests, and every other entity gone. */
    public static BlockPos freshSpot() {
        // Respawning replaces the player object, so the local below is read only after it.
        if (!player().isAlive()) server().getPlayerList().respawn(player(), false); // an earlier test's death
        ServerPlayer player = player();
        // The amulet comes off first, so none of its passives or abilities act while the rest is
        // reset.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        tick(5); // what the amulet left behind (a petal swarm) lapses
        while (GodStrikes.isCharging(player)) tick(1); // an earlier test's god strike lands first
        for (ServerLevel level : server().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Players are kept, or the one playing would be removed too.
                if (!(entity instanceof Player)) entity.discard();
            }
        }
        // Feet at y 64 on a 17 by 17 floor at y 63; the third call lays x 2992 to 3008 and z -8 to
        // 8.
        BlockPos center = new BlockPos(1000 * ++spot, 64, 0);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                overworld().setBlockAndUpdate(center.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        // Only a player left in another level, such as the Nether, is moved across levels; the
        // next teleport sets the exact spot.
        if (player.level() != overworld()) {
            player.teleportTo(overworld(), center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 0, 0);
        }
        player.teleportTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        // Momentum and fall distance from before the teleport would otherwise carry into fall
        // damage.
        player.setDeltaMovement(0, 0, 0);
        player.resetFallDistance();
        look(0, 0);
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        ReturnPoints.clear(player); // these tell the client, whose markers go with them
        StrikeTargets.clear(player);
        ShadowMarks.clear(player);
        PlayerData.get(player).getAllKeys().clear(); // the rest the mod keeps on the player
        AbilityCooldowns.setDisabled(player, false);
        // The client receives the clears before the test acts.
        tick(1);
        return center;
    }
}
