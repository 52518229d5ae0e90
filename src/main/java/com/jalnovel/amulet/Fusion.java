package com.jalnovel.amulet;

import com.jalnovel.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Fusion at the Obelisk: three amulets go in,
 * a Paragon comes out.
 *
 * <ul>
 *   <li>The cost is a base of 20, plus each amulet's tier fusion cost, plus the
 *       slot cost of each chosen key ({@code 0 / 2 / 3} by slot), plus {@code 2}
 *       for each amulet that was itself a Paragon.</li>
 *   <li>The three <b>key</b> abilities may not overlap &mdash; neither the same
 *       ability nor a sneak reading shared with another key.</li>
 *   <li>The Paragon gets one random boon and one random drawback from the
 *       inputs' passives. Its charges start at the lowest charge count among
 *       charge-using keys, with the largest of their pools as its maximum.</li>
 * </ul>
 */
public final class Fusion {

    /** The craft takes exactly three amulets. */
    public static final int INPUTS = 3;
    /** Base cost of any craft. */
    public static final int BASE_COST = 20;
    /** Cost of the chosen key by slot. */
    private static final int[] SLOT_COSTS = {0, 2, 3};
    /** Extra cost for consuming a Paragon. */
    public static final int PARAGON_COST = 2;

    /** Why a craft can't be attempted; {@code key} is its GUI translation key. */
    public enum Problem {
        MISSING_AMULET("missing_amulet"),
        NO_CHOICE("no_choice"),
        SAME_POWER("same_power");

        public final String key;

        Problem(String key) {
            // Every GUI key shares this prefix, so the enum names only the suffix.
            this.key = "gui.jalnovel.obelisk." + key;
        }
    }

    /**
     * Cost of a craft, split by where it comes from.
     *
     * @param powers  the summed slot costs of the three keys
     * @param chains  the summed tier fusion costs of the amulets
     * @param paragons {@value #PARAGON_COST} for each amulet that was itself a Paragon
     */
    public record Cost(int powers, int chains, int paragons) {

        public int total() {
            return BASE_COST + powers + chains + paragons;
        }
    }

    private Fusion() {
    }

    /** The key power under each slot, or {@code null} while a selection is incomplete. */
    @Nullable
    public static List<FusionChoice> choices(List<ItemStack> inputs, int[] picks) {
        List<FusionChoice> choices = new ArrayList<>();
        for (int i = 0; i < INPUTS; i++) {
            ItemStack stack = inputs.get(i);
            if (!(stack.getItem() instanceof AmuletItem amulet)) {
                // A single non-amulet input makes the whole selection incomplete.
                return null;
            }
            List<FusionChoice> offered = amulet.fusionChoices(stack);
            // Unset picks are negative, so they also land here and leave the selection incomplete.
            if (picks[i] < 0 || picks[i] >= offered.size()) {
                return null;
            }
            choices.add(offered.get(picks[i]));
        }
        return choices;
    }

    /**
     * Why the current inputs can't be crafted, or {@code null} if they can.
     */
    @Nullable
    public static Problem problem(List<ItemStack> inputs, int[] picks) {
        // Checked before choices() because it also returns null for a missing amulet; this keeps
        // MISSING_AMULET ahead of NO_CHOICE.
        for (int i = 0; i < INPUTS; i++) {
            if (!(inputs.get(i).getItem() instanceof AmuletItem)) {
                return Problem.MISSING_AMULET;
            }
        }
        List<FusionChoice> choices = choices(inputs, picks);
        if (choices == null) {
            return Problem.NO_CHOICE;
        }
        // Every pair is compared once: (0,1), (0,2) and (1,2).
        for (int i = 0; i < INPUTS; i++) {
            for (int j = i + 1; j < INPUTS; j++) {
                if (choices.get(i).overlaps(choices.get(j))) {
                    return Problem.SAME_POWER;
                }
            }
        }
        return null;
    }

    /** The cost of this craft; inputs that aren't amulets and unset picks add nothing. */
    public static Cost cost(List<ItemStack> inputs, int[] picks) {
        int powers = 0;
        int chains = 0;
        int paragons = 0;
        for (int i = 0; i < INPUTS; i++) {
            ItemStack stack = inputs.get(i);
            if (!(stack.getItem() instanceof AmuletItem amulet)) {
                continue;
            }
            // Each amulet adds its tier's fusion cost.
            chains += amulet.definition(stack).tier().fusionCost();
            if (amulet instanceof ParagonAmuletItem) {
                paragons += PARAGON_COST;
            }
            List<FusionChoice> offered = amulet.fusionChoices(stack);
            if (picks[i] >= 0 && picks[i] < offered.size()) {
                // Slots above 2 are charged the last cost, 3; a negative slot would index out of
                // bounds. Example: keys in slots 0, 1 and 2 give powers 0 + 2 + 3 = 5, so the
                // total is 20 + 5 + chains + paragons.
                powers += SLOT_COSTS[Math.min(offered.get(picks[i]).ability().slot(), SLOT_COSTS.length - 1)];
            }
        }
        return new Cost(powers, chains, paragons);
    }

    /**
     * Splice the three amulets into a fresh Paragon.
     */
    public static ItemStack fuse(List<ItemStack> inputs, int[] picks, RandomSource random) {
        List<FusionChoice> keys = choices(inputs, picks);
        if (keys == null) {
            // The null check also guarantees every input is an AmuletItem, which the cast below
            // relies on.
            throw new IllegalArgumentException("Nothing to fuse");
        }
        List<EffectOrigin> boons = new ArrayList<>();
        List<EffectOrigin> banes = new ArrayList<>();
        // Sentinel for the minimum; if no key uses charges, maxCharges stays 0 and 0 is passed
        // instead of this value.
        int charges = Integer.MAX_VALUE;
        int maxCharges = 0;
        for (int i = 0; i < INPUTS; i++) {
            ItemStack stack = inputs.get(i);
            AmuletItem amulet = (AmuletItem) stack.getItem();
            for (EffectOrigin passive : amulet.fusionPassives(stack)) {
                // Sort passives into drawbacks and benefits.
                (passive.effect().isDrawback() ? banes : boons).add(passive);
            }
            // Only keys that spend charges and come from an amulet with a pool count. Example:
            // current charges 2 and 5 with pools 4 and 6 give a Paragon with 2 of 6.
            if (keys.get(i).consumesCharge() && amulet.definition(stack).charges() > 0) {
                // The Paragon starts with the fewest current charges among
                // charge-using keys, and takes the largest pool as its maximum.
                charges = Math.min(charges, amulet.charges(stack));
                maxCharges = Math.max(maxCharges, amulet.definition(stack).charges());
            }
        }
        ItemStack paragon = new ItemStack(ModItems.PARAGON_AMULET.get());
        ParagonAmuletItem.bestow(paragon, keys, pick(boons, random), pick(banes, random),
                maxCharges > 0 ? charges : 0, maxCharges);
        return paragon;
    }

    @Nullable
    private static EffectOrigin pick(List<EffectOrigin> from, RandomSource random) {
        // With nothing to draw from, the Paragon gets no boon or no bane, and bestow leaves that
        // entry out.
        return from.isEmpty() ? null : from.get(random.nextInt(from.size()));
    }
}
