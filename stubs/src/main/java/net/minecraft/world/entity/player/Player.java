// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: plain, for running JalnoVel here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    /** The persistent-data compartment NeoForge carries to the respawned player. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    protected final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    public int takeXpDelay;
    @Nullable public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.setUUID(profile.getId());
        this.gameProfile = profile;
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public void displayClientMessage(Component message, boolean overlay) {}
    /**
     * Sets the menu to null, whereas vanilla returns to the player's own inventory menu, which is
     * never null.
     */
    public void closeContainer() { containerMenu = null; }
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) { return openMenu(provider); }
    public void take(Entity e, int amount) {}
    /**
     * Always true here; vanilla refuses when both share a team that disallows friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }
    public void stopFallFlying() { setSharedFlag(7, false); }
    /**
     * Does nothing; vanilla wakes the player and leaves the bed.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {}
    public boolean mayBuild() { return abilities.mayBuild; }
    /**
     * Ignores the held item; in adventure mode vanilla allows the action when the main-hand stack
     * may break that block.
     */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) {
        if (!mode.isBlockPlacingRestricted()) return false;
        return mode == GameType.SPECTATOR || !mayBuild();
    }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    /**
     * Plain name; vanilla adds team formatting and click and hover events.
     */
    @Override public Component getDisplayName() { return getName(); }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    /**
     * Fixed to right; vanilla reads the arm chosen in the client's options.
     */
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override public boolean isPushable() { return !abilities.flying && super.isPushable(); }

    // ---- equipment from the inventory ----
    @Override public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> { if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack); }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> {}
        }
    }

    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }
    @Nullable public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrower) item.setThrower(this);
        if (randomly) {
            float f = random.nextFloat() * 0.5f, a = random.nextFloat() * ((float) Math.PI * 2f);
            item.setDeltaMovement(-Mth.sin(a) * f, 0.2, Mth.cos(a) * f);
        } else {
            // Vanilla adds a small random spread to this throw; here motion follows the view
            // exactly.
            float s = Mth.sin(getXRot() * ((float) Math.PI / 180f)), c = Mth.cos(getXRot() * ((float) Math.PI / 180f));
            float ys = Mth.sin(getYRot() * ((float) Math.PI / 180f)), yc = Mth.cos(getYRot() * ((float) Math.PI / 180f));
            item.setDeltaMovement(-ys * c * 0.3, -s * 0.3 + 0.1, yc * c * 0.3);
        }
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- experience ----
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
    /**
     * Unlike vanilla, the player's score is left unchanged.
     */
    public void giveExperiencePoints(int xp) {
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + xp, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0f) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) { giveExperienceLevels(-1); experienceProgress = 1.0f + f / getXpNeededForNextLevel(); }
            else { giveExperienceLevels(-1); experienceProgress = 0.0f; }
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    /**
     * Silent here; vanilla plays a level-up sound when a gain lands on a multiple of five.
     */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0.0f; totalExperience = 0; }
    }

    // ---- damage ----
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Ignores the drowning, fall, fire and freeze damage game rules, which in vanilla make the
        // player immune when off.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        noActionTime = 0;
        if (isDeadOrDying()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty d = level().getDifficulty();
            if (d == Difficulty.PEACEFUL) amount = 0.0f;
            else if (d == Difficulty.EASY) amount = Math.min(amount / 2.0f + 1.0f, amount);
            else if (d == Difficulty.HARD) amount = amount * 3.0f / 2.0f;
        }
        return amount != 0.0f && super.hurt(source, amount);
    }

    /**
     * Drops everything even under keepInventory; vanilla then keeps items, and otherwise destroys
     * vanishing-cursed ones first.
     */
    @Override protected void dropEquipment() { inventory.dropAll(); }
    @Override protected boolean isAlwaysExperienceDropper() { return true; }
    @Override protected int getBaseExperienceReward() { return isSpectator() ? 0 : Math.min(experienceLevel * 7, 100); }

    // ---- tick ----
    @Override
    public void aiStep() {
        if (takeXpDelay > 0) takeXpDelay--;
        inventory.tick();
        super.aiStep();
        if (level().isClientSide || !isAlive() || isSpectator()) return;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) {
            if (e instanceof ItemEntity item) item.playerTouch(this);
            else if (e instanceof ExperienceOrb orb && takeXpDelay == 0) orb.playerTouch(this);
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Flight ignores the input here, coasting on current motion; vanilla steers by it.
        if (abilities.flying && !isPassenger()) {
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().multiply(0.91, 0.6, 0.91));
            resetFallDistance();
        } else super.travel(input);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }

    // ---- NBT ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        abilities.loadSaveData(tag);
    }
}
