package com.jalnovel.amulet;

import com.jalnovel.util.StackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Amulet base item, worn as a Curio. Each amulet is built from a {@link Definition}.
 */
public class AmuletItem extends Item implements ICurioItem {
    private static final String CHARGES_KEY = "Charges";
    /**
     * Packed RGB for the charge bar.
     */
    private static final int CHARGE_BAR_COLOR = 0xB05CFF; // purple

    private final Definition definition;

    public AmuletItem(Properties properties, Definition definition) {
        super(properties);
        this.definition = definition;
    }

    /** The amulet's shared definition -- for code that has no wearing ItemStack to pass. */
    public Definition definition() {
        return definition;
    }

    /**
     * The definition for this amulet right now. Base amulets ignore the stack; subclasses may
     * override this.
     */
    public Definition definition(ItemStack stack) {
        return definition;
    }

    /** Ability bound to this key on this amulet, or null if unbound. */
    @Nullable
    public AbilityOrigin abilityAt(ItemStack stack, int slot) {
        // Non-null only for slots 0 up to the number of abilities minus 1 that hold an ability.
        return definition.ability(slot) == null ? null : new AbilityOrigin(this, slot);
    }

    /**
     * Fusion ability for this key when the wearer crouches; null when this amulet lacks the fusion.
     * Base: none.
     */
    @Nullable
    public AbilityOrigin sneakAbilityAt(ItemStack stack, int slot) {
        // Subclasses override this to add crouch fusions. The base item has none.
        return null;
    }

    /** All active abilities this stack currently grants: per key, the bound one plus any sneak fusion. */
    public List<AbilityOrigin> abilities(ItemStack stack) {
        // Order is per slot, bound ability then its sneak fusion. Amulets.find takes the first
        // match, so lower slots and bound abilities win.
        List<AbilityOrigin> abilities = new ArrayList<>();
        for (int slot = 0; slot < ActiveAbility.MAX_SLOTS; slot++) {
            AbilityOrigin ability = abilityAt(stack, slot);
            if (ability != null) {
                abilities.add(ability);
            }
            AbilityOrigin sneak = sneakAbilityAt(stack, slot);
            if (sneak != null) {
                abilities.add(sneak);
            }
        }
        return abilities;
    }

    /**
     * Origin of this stack's given ability instance (compared by identity), or null if not granted
     * here.
     */
    @Nullable
    public AbilityOrigin originOf(ItemStack stack, ActiveAbility ability) {
        // Identity comparison, so if the same instance sits in two slots, the first in abilities()
        // order is returned.
        for (AbilityOrigin origin : abilities(stack)) {
            if (origin.ability() == ability) {
                return origin;
            }
        }
        return null;
    }

    /**
     * Fusion options for this stack: every native ability that is not itself a sneak fusion, each
     * paired with its native sneak fusion if any.
     */
    public List<FusionChoice> fusionChoices(ItemStack stack) {
        List<FusionChoice> choices = new ArrayList<>();
        for (int slot = 0; slot < definition.abilities().size(); slot++) {
            // Slots that are any key's sneak target are left out. With pairs {0 -> 2} and three
            // abilities, the choices are slot 0 with sneak 2 and slot 1 with none.
            if (!definition.fusionPairs().containsValue(slot)) { // sneak fusions are never fusion choices
                Integer sneak = definition.fusionPairs().get(slot);
                choices.add(new FusionChoice(new AbilityOrigin(this, slot),
                        sneak == null ? null : new AbilityOrigin(this, sneak)));
            }
        }
        return choices;
    }

    /**
     * Passive effects this stack offers for fusion. Base: every effect of the definition.
     */
    public List<EffectOrigin> fusionPassives(ItemStack stack) {
        List<EffectOrigin> passives = new ArrayList<>();
        for (int i = 0; i < definition.effects().size(); i++) {
            passives.add(new EffectOrigin(this, i));
        }
        return passives;
    }

    /** Remaining charges on this stack; defaults to the definition's charges. */
    public int charges(ItemStack stack) {
        CompoundTag tag = StackData.get(stack);
        // With nothing stored, the stack counts as full. An amulet defined with 0 charges reads 0.
        return tag != null && tag.contains(CHARGES_KEY) ? tag.getInt(CHARGES_KEY) : definition(stack).charges();
    }

    /** Set the remaining charges on this stack. */
    public static void setCharges(ItemStack stack, int charges) {
        // Written as given, with no bounds check against the definition.
        StackData.update(stack, tag -> tag.putInt(CHARGES_KEY, charges));
    }

    /** Spend one charge; with none left the amulet breaks and is removed from its slot. */
    public void consumeCharge(ServerPlayer player, SlotResult slot) {
        ItemStack stack = slot.stack();
        // Spending the last charge breaks the amulet. From 1, left is 0 and the stack is removed
        // instead of storing 0.
        int left = charges(stack) - 1;
        if (left > 0) {
            StackData.update(stack, tag -> tag.putInt(CHARGES_KEY, left));
            return;
        }
        // Copied before the slot is emptied so the particles and the message still have the item
        // to show.
        ItemStack spent = stack.copy();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory ->
                inventory.setEquippedCurio(slot.slotContext().identifier(), slot.slotContext().index(), ItemStack.EMPTY));
        ServerLevel level = player.serverLevel();
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, spent),
                player.getX(), player.getY() + 1.2, player.getZ(), 24, 0.25, 0.25, 0.25, 0.08);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        player.displayClientMessage(Component.translatable("message.jalnovel.amulet_spent",
                spent.getHoverName()).withStyle(ChatFormatting.DARK_PURPLE), false);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar only appears on amulets that are defined with charges.
        return definition(stack).charges() > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Full bar is 13 pixels. With 3 of 5 charges it is round(7.8) = 8. Math.max keeps a
        // 0-charge definition from dividing by zero.
        return Math.round(13.0f * charges(stack) / Math.max(1, definition(stack).charges()));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return CHARGE_BAR_COLOR;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // Effect and ability ticks run on the server only.
        if (wearer.level().isClientSide) {
            return;
        }
        // Passive effects tick before abilities within the same tick.
        for (AmuletEffect effect : definition(stack).effects()) {
            effect.onWearerTick(wearer, stack);
        }
        for (AbilityOrigin ability : abilities(stack)) {
            ability.ability().onWearerTick(wearer, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        if (wearer.level().isClientSide) {
            return;
        }
        // Only passive effects are told about unequipping. Abilities get no callback.
        for (AmuletEffect effect : definition(stack).effects()) {
            effect.onUnequip(wearer, stack);
        }
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Lets a right-click use of the item equip it into a free curio slot.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        Definition definition = definition(stack);
        for (AmuletEffect effect : definition.effects()) {
            tooltip.add(Component.literal(" • ").append(effect.description())
                    .withStyle(ChatFormatting.BLUE));
        }
        // A sneak fusion is only listed under a key that has a bound ability. This matches
        // tryActivateAbility, which needs abilityAt to succeed before trying the fusion.
        for (int slot = 0; slot < ActiveAbility.MAX_SLOTS; slot++) {
            AbilityOrigin ability = abilityAt(stack, slot);
            if (ability != null) {
                Component key = Component.keybind(ActiveAbility.keyMappingName(slot));
                tooltipAbility(tooltip, Component.literal("[").append(key).append("] "), ability.ability());
                AbilityOrigin sneak = sneakAbilityAt(stack, slot);
                if (sneak != null) {
                    tooltipAbility(tooltip,
                            Component.translatable("tooltip.jalnovel.sneak_key", key), sneak.ability());
                }
            }
        }
        // Charge lines only for amulets defined with charges.
        if (definition.charges() > 0) {
            tooltip.add(Component.translatable("tooltip.jalnovel.charges",
                    charges(stack), definition.charges()).withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.jalnovel.unrepairable")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    private static void tooltipAbility(List<Component> tooltip, Component key, ActiveAbility ability) {
        tooltip.add(key.copy().withStyle(ChatFormatting.GOLD)
                .append(ability.description().copy().withStyle(ChatFormatting.YELLOW)));
        // Whole seconds at 20 ticks each, rounded down: 30 ticks shows 1.
        if (ability.cooldownTicks() > 0) {
            tooltip.add(Component.translatable("tooltip.jalnovel.cooldown",
                    ability.cooldownTicks() / 20).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * An amulet's definition, shared by reference.
     *
     * @param fusionPairs native sneak ability for a keybind: keybind ability slot -> sneak ability slot
     */
    public record Definition(AmuletTier tier, List<AmuletEffect> effects, List<ActiveAbility> abilities,
                             int charges, Map<Integer, Integer> fusionPairs) {
        public static Builder builder(AmuletTier tier) {
            return new Builder(tier);
        }

        @Nullable
        public ActiveAbility ability(int slot) {
            // An out-of-range slot, negative included, gives null rather than throwing.
            return slot >= 0 && slot < abilities.size() ? abilities.get(slot) : null;
        }

        public static final class Builder {
            private final AmuletTier tier;
            private final List<AmuletEffect> effects = new ArrayList<>();
            private final List<ActiveAbility> abilities = new ArrayList<>();
            private final Map<Integer, Integer> fusionPairs = new HashMap<>();
            private int charges;

            private Builder(AmuletTier tier) {
                this.tier = tier;
            }

            public Builder charges(int charges) {
                this.charges = charges;
                return this;
            }

            public Builder effect(AmuletEffect effect) {
                effects.add(effect);
                return this;
            }

            public Builder ability(ActiveAbility ability) {
                // Caps abilities at MAX_SLOTS so every ability has a keybind.
                if (abilities.size() >= ActiveAbility.MAX_SLOTS) {
                    throw new IllegalStateException("An amulet can have at most " + ActiveAbility.MAX_SLOTS
                            + " active abilities");
                }
                abilities.add(ability);
                return this;
            }

            /** Native sneak fusion for a keybind: crouch + the key activates that slot instead. */
            public Builder fusionPair(int slot, int sneakSlot) {
                // A later call for the same slot replaces the earlier one. Pairs are only checked
                // in build(), so they may be declared before the abilities are added.
                fusionPairs.put(slot, sneakSlot);
                return this;
            }

            public Definition build() {
                fusionPairs.forEach((slot, sneak) -> {
                    // Rejects {0 -> 0} as a self-pair, a slot at or past the ability count, and
                    // chains such as {0 -> 1, 1 -> 2}.
                    if (slot.equals(sneak) || slot >= abilities.size() || sneak >= abilities.size()
                            || fusionPairs.containsKey(sneak)) { // no self-pairs, unknown slots or chains
                        throw new IllegalStateException("Bad fusion pair " + slot + " -> " + sneak);
                    }
                });
                // Immutable copies, so later builder calls cannot change a definition that is
                // shared by reference.
                return new Definition(tier, List.copyOf(effects), List.copyOf(abilities), charges,
                        Map.copyOf(fusionPairs));
            }
        }
    }
}
