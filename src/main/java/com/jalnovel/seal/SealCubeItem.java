package com.jalnovel.seal;

import com.jalnovel.amulet.ability.sovereign.AuraSight;
import com.jalnovel.registry.ModItems;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;
import com.jalnovel.util.StackData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A cube holding a captive: either a saved creature, or a reference to a sealed
 * player held by {@link SealPrison}. Opening it releases the captive; destroying it
 * spills the captive out where it lay.
 */
public class SealCubeItem extends Item {
    /**
     * These keys live in stack data. Renaming any of them orphans cubes that already exist.
     */
    private static final String CAPTIVE_KEY = "Captive";
    /** Present when this cube holds a sealed player, absent on a creature cube. */
    private static final String SEAL_KEY = "Seal";
    /** An {@code EntityType.loadEntityRecursive}-shaped entity tag. */
    private static final String ENTITY_KEY = "Entity";

    /** Creatures whose saved data is larger than this are refused. */
    private static final int MAX_BYTES = 262144;

    /** How often, in ticks, a player cube checks with {@link SealPrison#sighting}. */
    private static final int SIGHT_TICKS = 10;

    /** How far below the world's minimum build height a dropped cube is destroyed. */
    private static final double VOID_DEPTH = 32.0D;

    public SealCubeItem(Properties properties) {
        super(properties);
    }

    // ---------------------------------------------------------------- construction

    /** Seals a creature into a cube, or returns null if it cannot be saved or is too large. */
    @Nullable
    public static ItemStack ofCreature(Mob mob, ServerPlayer captor) {
        // Types that cannot be saved give null. The mob itself is not removed here.
        if (!mob.getType().canSerialize()) {
            return null;
        }

        CompoundTag entityTag = new CompoundTag();
        mob.saveWithoutId(entityTag);
        // saveWithoutId leaves out the type id, which loadEntityRecursive needs in order to
        // rebuild the creature.
        entityTag.putString("id", String.valueOf(EntityType.getKey(mob.getType())));
        if (size(entityTag) > MAX_BYTES) {
            return null;
        }

        // Name, health and rank are taken at capture time and are not updated afterwards.
        CompoundTag captive = describe(mob, captor);
        captive.put(ENTITY_KEY, entityTag);

        ItemStack stack = new ItemStack(ModItems.SEAL_CUBE.get());
        StackData.putElement(stack, CAPTIVE_KEY, captive);
        return stack;
    }

    /** Seals a player into a cube. */
    public static ItemStack ofPlayer(UUID sealUuid, ServerPlayer player, ServerPlayer otherCaptor) {
        // A player cube holds no entity data. Release goes through SealPrison using the seal UUID.
        CompoundTag captive = describe(player, otherCaptor);
        captive.putUUID(SEAL_KEY, sealUuid);

        ItemStack stack = new ItemStack(ModItems.SEAL_CUBE.get());
        StackData.putElement(stack, CAPTIVE_KEY, captive);
        return stack;
    }

    /** The summary shown in the tooltip without opening the cube. */
    private static CompoundTag describe(LivingEntity target, ServerPlayer captor) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", target.getName().getString());
        tag.putString("Type", String.valueOf(EntityType.getKey(target.getType())));
        tag.putFloat("Health", target.getHealth());
        tag.putFloat("MaxHealth", target.getMaxHealth());
        tag.putInt("Rank", AuraSight.rank(AuraSight.power(target)));
        tag.putString("Captor", captor.getGameProfile().getName());
        return tag;
    }

    /**
     * Returns the byte count NbtIo.write produces for the tag.
     */
    private static int size(CompoundTag tag) {
        ByteArrayOutputStream counted = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(counted)) {
            NbtIo.write(tag, out);
        } catch (IOException e) {
            // Treat this as too large rather than guessing at a size.
            return Integer.MAX_VALUE;
        }
        return counted.size();
    }

    @Nullable
    private static CompoundTag captive(ItemStack stack) {
        // Other items with a "Captive" entry are ignored.
        if (!(stack.getItem() instanceof SealCubeItem)) {
            return null;
        }
        return StackData.getElement(stack, CAPTIVE_KEY);
    }

    /** The seal a cube refers to, if this cube holds a player rather than a creature. */
    @Nullable
    public static UUID sealOf(ItemStack stack) {
        CompoundTag captive = captive(stack);
        // A creature cube has no SEAL_KEY, so this returns null for it.
        return captive != null && captive.hasUUID(SEAL_KEY) ? captive.getUUID(SEAL_KEY) : null;
    }

    /**
     * Removes the cube carrying {@code sealUuid} from the player's inventory or cursor.
     *
     * @return whether such a cube was found
     */
    public static boolean take(ServerPlayer player, UUID sealUuid) {
        // Only the first matching slot is cleared, and it is emptied whole rather than shrunk. The
        // cursor is checked only after every slot.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (sealUuid.equals(sealOf(player.getInventory().getItem(slot)))) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                return true;
            }
        }
        if (sealUuid.equals(sealOf(player.containerMenu.getCarried()))) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------- release

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // An empty cube passes, so ordinary use goes on.
        if (captive(context.getItemInHand()) == null) {
            return InteractionResult.PASS;
        }

        // The client does nothing here. The server opens the cube.
        if (context.getLevel() instanceof ServerLevel level && context.getPlayer() instanceof ServerPlayer player) {
            BlockPos clicked = context.getClickedPos();
            // Open into the clicked cell if it has no collision, otherwise into the neighbour on the clicked face.
            BlockPos at = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                    ? clicked
                    : clicked.relative(context.getClickedFace());
            // This is the centre of the cell's floor; cell (3, 64, 7) gives (3.5, 64, 7.5).
            open(level, player, context.getItemInHand(), Vec3.atBottomCenterOf(at));
        }

        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (captive(stack) == null) {
            return InteractionResultHolder.pass(stack);
        }

        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            // Aim three blocks ahead of the eyes.
            Vec3 eye = serverPlayer.getEyePosition();
            Vec3 at = eye.add(serverPlayer.getLookAngle().scale(3.0D));
            // Step down up to five blocks to the first solid block and open on top of it.
            BlockPos.MutableBlockPos probe = BlockPos.containing(at).mutable();
            // The probe checks the cell holding the aim point and the four below it. If none has
            // collision, the cube opens in mid-air at the aim point.
            for (int dropped = 0; dropped < 5; dropped++) {
                if (!server.getBlockState(probe).getCollisionShape(server, probe).isEmpty()) {
                    // y snaps to the top of the probed cell, not to the top of its shape, so a
                    // slab still gives y + 1.
                    at = new Vec3(at.x, probe.getY() + 1.0, at.z);
                    break;
                }
                probe.move(0, -1, 0);
            }
            open(server, serverPlayer, stack, at);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static void open(ServerLevel level, ServerPlayer player, ItemStack stack, Vec3 at) {
        CompoundTag captive = captive(stack);
        if (captive == null) {
            return;
        }

        UUID sealUuid = sealOf(stack);
        String name = captive.getString("Name");

        if (sealUuid != null) {
            // A seal SealPrison cannot open makes the cube crumble. The stack is still used up
            // below.
            if (!SealPrison.open(level.getServer(), sealUuid, level, at)) {
                crumble(level, player.position().add(0.0, 1.0, 0.0), stack);
                player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_empty")
                        .withStyle(ChatFormatting.GRAY), true);
            } else if (level.getServer().getPlayerList().getPlayerByName(name) == null) {
                // The sealed player is not online.
                player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_opened_away", name)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            } else {
                player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_opened", name)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            // A player cube is used up in every branch.
            stack.shrink(1);
            return;
        }

        // Adding 180 degrees turns the creature to face the player who opened the cube.
        Entity released = revive(level, captive.getCompound(ENTITY_KEY), at, player.getYRot() + 180.0f);
        // On failure the cube is kept with its captive intact, so it can be tried elsewhere.
        if (released == null) {
            player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_stuck")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        SealPrison.arrive(level, at, released.getBbHeight());
        player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_opened",
                released.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        stack.shrink(1);
    }

    /**
     * Spawns the creature in {@code entityTag} at {@code at}.
     *
     * @return the entity added, or null if it could not be loaded or added
     */
    @Nullable
    private static Entity revive(ServerLevel level, CompoundTag entityTag, Vec3 at, float yaw) {
        // A missing ENTITY_KEY reads as an empty tag.
        if (entityTag.isEmpty()) {
            return null;
        }

        // Loading works on a copy, so the tag in the stack stays as it was.
        Entity entity = EntityType.loadEntityRecursive(entityTag.copy(), level, loaded -> {
            loaded.moveTo(at.x, at.y, at.z, yaw, 0.0f);
            return loaded;
        });

        if (entity == null) {
            return null;
        }

        // Avoid a UUID clash with an entity already in the level.
        if (level.getEntity(entity.getUUID()) != null) {
            // A fresh random UUID is used only on a clash. Otherwise the stored UUID is kept.
            entity.setUUID(Mth.createInsecureUUID(level.getRandom()));
        }

        // Motion and fall distance saved at capture would otherwise carry over into the release.
        entity.setDeltaMovement(Vec3.ZERO);
        entity.resetFallDistance();
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = yaw;
            living.yBodyRot = yaw;
        }

        // Passengers are added with the creature. false means nothing was added.
        return level.tryAddFreshEntityWithPassengers(entity) ? entity : null;
    }

    /** Particles and sounds of the cube breaking. */
    private static void crumble(ServerLevel level, Vec3 at, ItemStack stack) {
        // The particle gets a copy because callers shrink the stack right after crumbling.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, stack.copy()),
                at.x, at.y, at.z, 16, 0.15, 0.15, 0.15, 0.06);
        Sounds.play(level, at, SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8f, 1.3f);
        Sounds.play(level, at, SoundEvents.ITEM_BREAK, 0.6f, 1.2f);
    }

    // ------------------------------------------------------------------- vigilance

    /** A carried player cube crumbles once {@link SealPrison#sighting} no longer confirms its seal. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // This also returns on the client and for holders that are not players.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Stagger the work across slots so every stack is not checked on the same tick.
        if ((player.tickCount + slot) % SIGHT_TICKS != 0) {
            return;
        }

        UUID sealUuid = sealOf(stack);
        if (sealUuid == null) {
            return;
        }
        if (!SealPrison.sighting(player.server, sealUuid, player)) {
            crumble(player.serverLevel(), player.position().add(0.0, 1.0, 0.0), stack);
            stack.shrink(1);
            player.displayClientMessage(Component.translatable("message.jalnovel.seal_cube_empty")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            // Returning false keeps the normal item-entity update running.
            return false;
        }

        // Fallen into the void: spill the captive and remove the item.
        if (entity.getY() < level.getMinBuildHeight() - VOID_DEPTH && captive(stack) != null) {
            // The captive is spilled and cleared before the entity goes away. discard is not a
            // KILLED removal, so onEntityLeave does not spill it again.
            destroyed(entity);
            entity.discard();
            // true skips the vanilla update for this tick.
            return true;
        }

        UUID sealUuid = sealOf(stack);
        if (sealUuid != null
                && entity.tickCount % SIGHT_TICKS == 0
                && !SealPrison.sighting(level.getServer(), sealUuid, entity)) {
            crumble(level, entity.position(), stack);
            // A cube that loses its sighting only crumbles. Nothing is spilled and cubeDestroyed
            // is not called.
            entity.discard();
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- destruction

    @Override
    public void onDestroyed(ItemEntity entity) {
        destroyed(entity);
    }

    /** Spills the captive of a destroyed cube and clears it from the stack. */
    private static void destroyed(ItemEntity entity) {
        ItemStack stack = entity.getItem();
        if (captive(stack) == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Spill works from a copy because the original's captive is removed on the next line.
        spill(level, stack.copy(), entity.position(), entity.getYRot());
        // Clear the captive so it cannot be spilled a second time.
        StackData.remove(stack, CAPTIVE_KEY);
    }

    private static void spill(ServerLevel level, ItemStack stack, Vec3 at, float yaw) {
        CompoundTag captive = captive(stack);
        if (captive == null) {
            return;
        }

        UUID sealUuid = sealOf(stack);
        if (sealUuid != null) {
            // A player cube has nothing to revive, so SealPrison is told instead.
            SealPrison.cubeDestroyed(level.getServer(), sealUuid);
            return;
        }

        Entity released = revive(level, captive.getCompound(ENTITY_KEY), at, yaw);
        if (released != null) {
            SealPrison.arrive(level, at, released.getBbHeight());
        }
    }

    // ------------------------------------------------------------------------ view

    @Override
    public boolean canFitInsideContainerItems() {
        // Cubes cannot be placed inside items that hold other items.
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag captive = captive(stack);
        return captive == null
                ? super.getName(stack)
                : Component.translatable("item.jalnovel.seal_cube.holding", captive.getString("Name"));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return captive(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag captive = captive(stack);
        if (captive == null) {
            tooltip.add(Component.translatable("tooltip.jalnovel.seal_cube.empty")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }

        boolean player = captive.hasUUID(SEAL_KEY);
        // A malformed or unregistered type id gives null, which drops the type line.
        ResourceLocation typeId = ResourceLocation.tryParse(captive.getString("Type"));
        EntityType<?> type = typeId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)
                ? BuiltInRegistries.ENTITY_TYPE.get(typeId)
                : null;

        // The entity type line is shown only for creature cubes.
        if (!player && type != null) {
            tooltip.add(Component.literal(" • ").append(type.getDescription()).withStyle(ChatFormatting.BLUE));
        }

        // Health is rounded for display; 7.6 of 20 shows as 8 of 20.
        tooltip.add(Component.literal(" • ").append(Component.translatable(
                "tooltip.jalnovel.seal_cube.health",
                Math.round(captive.getFloat("Health")),
                Math.round(captive.getFloat("MaxHealth")),
                Component.translatable("aura.jalnovel.rank", AuraSight.rankName(captive.getInt("Rank")))
        )).withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.literal(" • ").append(Component.translatable(
                "tooltip.jalnovel.seal_cube.captor", captive.getString("Captor")
        )).withStyle(ChatFormatting.BLUE));

        tooltip.add(Component.translatable("tooltip.jalnovel.seal_cube.open").withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable(player
                        ? "tooltip.jalnovel.seal_cube.player"
                        : "tooltip.jalnovel.seal_cube.creature")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onItemExpire(ItemExpireEvent event) {
            // A cube that despawns by age spills its captive.
            destroyed(event.getEntity());
        }

        /**
         * Spills the captive of a cube item entity removed as killed. Deferred by one tick.
         */
        @SubscribeEvent
        public static void onEntityLeave(EntityLeaveLevelEvent event) {
            // Only KILLED removals spill. Discards and chunk unloads leave the captive where it
            // is.
            if (!(event.getEntity() instanceof ItemEntity entity)
                    || entity.getRemovalReason() != Entity.RemovalReason.KILLED
                    || captive(entity.getItem()) == null
                    || !(entity.level() instanceof ServerLevel level)) {
                return;
            }
            // Stack, position and yaw are copied now, because the entity is already leaving the
            // level.
            ItemStack stack = entity.getItem().copy();
            Vec3 at = entity.position();
            float yaw = entity.getYRot();
            ServerScheduler.schedule(1, () -> spill(level, stack, at, yaw));
        }
    }
}
