package com.jalnovel.amulet;

import com.jalnovel.util.StackData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * The hybrid: an amulet fused by the Obelisk from three others.
 *
 * <p>Unlike other amulets this item carries no fixed definition. Its keys,
 * boon, bane and charge pool live in its stack's data element and are decoded
 * from there.</p>
 */
public class ParagonAmuletItem extends AmuletItem {

    /** Key of the stack data element holding the forged powers. */
    private static final String POWERS = "Paragon";
    private static final String KEYS = "Keys";
    private static final String BOON = "Boon";
    private static final String BANE = "Bane";
    private static final String MAX_CHARGES = "MaxCharges";

    /**
     * Decoded powers, memoized against a copy of the saved element. The whole
     * cache is cleared once it reaches {@link #CACHE_LIMIT} entries.
     */
    private static final Map<CompoundTag, Powers> CACHE = new ConcurrentHashMap<>();
    /**
     * Bounds memory; the cache is cleared whole rather than evicted entry by entry.
     */
    private static final int CACHE_LIMIT = 256;

    /**
     * Decoded powers of one forged element.
     */
    private record Powers(AmuletItem.Definition definition, List<FusionChoice> keys, List<EffectOrigin> passives) {

        @Nullable
        FusionChoice key(int slot) {
            return slot >= 0 && slot < keys.size() ? keys.get(slot) : null;
        }
    }

    /**
     * Returned for unforged stacks, carrying the empty base definition and no keys or passives.
     */
    private final Powers blank = new Powers(definition(), List.of(), List.of());

    public ParagonAmuletItem(Item.Properties properties) {
        // The base definition is empty; forged powers are read per stack.
        super(properties, AmuletItem.Definition.builder(AmuletTier.SHULKER).build());
    }

    /**
     * Write the forged powers onto the stack.
     *
     * @param keys    one choice per amulet, in input order
     * @param boon    the inherited beneficial effect, or {@code null} if none
     * @param bane    the inherited drawback, or {@code null} if none
     * @param charges the charges to start with
     * @param maxCharges the size of the charge pool, {@code 0} for none
     */
    public static void bestow(ItemStack stack, List<FusionChoice> keys,
            @Nullable EffectOrigin boon, @Nullable EffectOrigin bane, int charges, int maxCharges) {
        CompoundTag powers = new CompoundTag();
        ListTag list = new ListTag();
        keys.forEach(key -> list.add(key.save()));
        powers.put(KEYS, list);
        if (boon != null) {
            powers.put(BOON, boon.save());
        }
        if (bane != null) {
            powers.put(BANE, bane.save());
        }
        // With no pool, neither the maximum nor the current charges are written, and the charges
        // argument is ignored.
        if (maxCharges > 0) {
            powers.putInt(MAX_CHARGES, maxCharges);
            setCharges(stack, charges);
        }
        StackData.putElement(stack, POWERS, powers);
    }

    /** Whether the Obelisk has written its powers onto the stack. */
    public static boolean isForged(ItemStack stack) {
        return StackData.getElement(stack, POWERS) != null;
    }

    private Powers powers(ItemStack stack) {
        CompoundTag tag = StackData.getElement(stack, POWERS);
        if (tag == null) {
            return blank;
        }
        // Lookup is by tag content. The key stored is a copy, so later edits to the stack's own
        // tag cannot change a key already in the map.
        Powers powers = CACHE.get(tag);
        if (powers == null) {
            if (CACHE.size() >= CACHE_LIMIT) {
                CACHE.clear();
            }
            powers = read(tag);
            CACHE.put(tag.copy(), powers);
        }
        return powers;
    }

    private static Powers read(CompoundTag tag) {
        List<FusionChoice> keys = new ArrayList<>();
        ListTag list = tag.getList(KEYS, Tag.TAG_COMPOUND);
        // Only the first three keys are read. A key that fails to load stays in as null so slot
        // numbers keep matching input order.
        for (int i = 0; i < Math.min(list.size(), Fusion.INPUTS); i++) {
            keys.add(FusionChoice.load(list.getCompound(i)));
        }
        List<EffectOrigin> passives = new ArrayList<>();
        for (String key : new String[] {BOON, BANE}) {
            if (tag.contains(key)) {
                EffectOrigin passive = EffectOrigin.load(tag.getCompound(key));
                if (passive != null) {
                    passives.add(passive);
                }
            }
        }
        // Null keys are left out of the active abilities.
        List<ActiveAbility> abilities = keys.stream()
                .filter(Objects::nonNull)
                .map(choice -> choice.ability().ability())
                .toList();
        List<AmuletEffect> effects = passives.stream().map(EffectOrigin::effect).toList();
        // The keys become the active abilities, sharing one charge pool.
        AmuletItem.Definition definition = new AmuletItem.Definition(
                AmuletTier.SHULKER, effects, abilities, tag.getInt(MAX_CHARGES), Map.of());
        // unmodifiableList rather than List.copyOf because keys may hold nulls, which List.copyOf
        // rejects.
        return new Powers(definition, Collections.unmodifiableList(keys), List.copyOf(passives));
    }

    @Override
    public AmuletItem.Definition definition(ItemStack stack) {
        return powers(stack).definition();
    }

    @Override
    @Nullable
    public AbilityOrigin abilityAt(ItemStack stack, int slot) {
        // Null for slots outside the keys and for keys that failed to load.
        FusionChoice key = powers(stack).key(slot);
        return key == null ? null : key.ability();
    }

    @Override
    @Nullable
    public AbilityOrigin sneakAbilityAt(ItemStack stack, int slot) {
        FusionChoice key = powers(stack).key(slot);
        return key == null ? null : key.sneak();
    }

    @Override
    public List<FusionChoice> fusionChoices(ItemStack stack) {
        // Nulls are dropped, so re-fusing this Paragon offers only loadable keys, and picks index
        // this filtered list.
        return powers(stack).keys().stream().filter(Objects::nonNull).toList();
    }

    @Override
    public List<EffectOrigin> fusionPassives(ItemStack stack) {
        return powers(stack).passives();
    }

    /** Always shimmers. */
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        // An unforged Paragon shows only the blank hint and skips the base tooltip.
        if (!isForged(stack)) {
            tooltip.add(Component.translatable("tooltip.jalnovel.paragon_blank")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        tooltip.add(Component.translatable("tooltip.jalnovel.paragon").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
