/*
 * Checks the amulet item: wearing it by right-click, a passive effect that holds only while it
 * sits in the necklace slot, the cataclysm amulet's charges and its crumbling, and the tooltip's
 * lines. worn() reads the player's Curios inventory, and tooltip() renders hover text into plain
 * strings.
 */
package com.jalnovel.amulet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.Game;
import com.jalnovel.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class AmuletItemTest {
    private static ItemStack worn() {
        // The first non-empty curio in any slot, or EMPTY, so once an amulet crumbles this gives
        // an empty stack.
        return CuriosApi.getCuriosInventory(Game.player()).orElseThrow().findFirstCurio(s -> !s.isEmpty())
                .map(r -> r.stack()).orElse(ItemStack.EMPTY);
    }

    /** A1: right-click puts the amulet in the necklace slot; its passive holds while worn and goes with it. */
    @Test
    void rightClickWearsTheAmuletAndItsPassiveLastsOnlyWhileWorn() {
        Game.freshSpot();
        ServerPlayer player = Game.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        // The right-click in the air moves the amulet out of the hand, leaving the hand empty and
        // the necklace slot holding it.
        Game.use();
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(ModItems.LIGHTNING_AMULET.get(), worn().getItem());
        // Two ticks give the worn amulet time to apply Speed before it is checked.
        Game.tick(2);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        // Clearing the slot and ticking once must remove Speed at once, not let it run out.
        Game.wear(ItemStack.EMPTY);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    /** A3: the cataclysm amulet starts with 3 charges, a God Strike spends one, the last one breaks it. */
    @Test
    void godStrikeSpendsAChargeAndTheLastBreaksTheAmulet() {
        BlockPos at = Game.freshSpot();
        ServerPlayer player = Game.player();
        // With yaw 180 the player faces -z, so the stone set 120 blocks along -z below lies
        // straight ahead.
        player.setYRot(180);
        Game.overworld().setBlockAndUpdate(at.offset(0, 1, -120), Blocks.STONE.defaultBlockState());
        Game.wear(new ItemStack(ModItems.CATACLYSM_AMULET.get()));
        AmuletItem amulet = ModItems.CATACLYSM_AMULET.get();
        assertEquals(3, amulet.charges(worn()));
        Game.press(0);
        Game.press(1);
        // Charges go 3 to 2, so one God Strike spends exactly one.
        assertEquals(2, amulet.charges(worn()));
        // 320 ticks, 16 seconds, pass before the stone is set again and refresh clears the
        // cooldowns for a second strike.
        Game.tick(320);
        Game.overworld().setBlockAndUpdate(at.offset(0, 1, -120), Blocks.STONE.defaultBlockState());
        Game.run("/jalnovel refresh");
        // With one charge left, the next strike spends the last and the stack in the slot must be
        // empty afterwards.
        AmuletItem.setCharges(worn(), 1);
        int from = player.messages.size();
        Game.press(0);
        Game.press(1);
        assertTrue(worn().isEmpty());
        // The message list is passed as the failure text so a missing crumble line shows what was
        // said instead.
        assertTrue(Game.messagesSince(from).contains("Cataclysm Amulet crumbles to dust"), Game.messagesSince(from).toString());
    }

    /** A4: the tooltip lists the passives, each key's ability with its cooldown, and the charges. */
    @Test
    void tooltipListsPassivesKeysCooldownsAndCharges() {
        Game.client();
        List<String> lightning = tooltip(new ItemStack(ModItems.LIGHTNING_AMULET.get()));
        // The order matters: bullet lines for the passives first, then each key in brackets with
        // its ability and its cooldown on the line after, for keys B and N.
        assertEquals(List.of(" • Speed I", " • Short circuit: 2 damage every 2s", "[B] Lightning Dash: dash 16 blocks", "Cooldown: 6s",
                "[N] Storm Call: 25 targets within 25 blocks, 3 strikes", "Cooldown: 45s"), lightning);
        ItemStack cataclysm = new ItemStack(ModItems.CATACLYSM_AMULET.get());
        AmuletItem.setCharges(cataclysm, 2);
        List<String> lines = tooltip(cataclysm);
        // containsAll allows other lines and any order; only the charge count 2/3 and the repair
        // line are required.
        assertTrue(lines.containsAll(List.of("Charges: 2/3", "Cannot be repaired")), lines.toString());
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The tooltip is built with the overworld as context and the NORMAL flag, so no advanced
        // lines appear.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(Game.overworld()), lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
