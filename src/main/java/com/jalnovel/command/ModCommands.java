/*
 * Registers the /jalnovel command tree, available only to sources with permission level 2, with
 * three branches that pass their work to the cooldown and seal classes and report back in chat.
 * The refresh and cooldowns branches act on the executing player, so they fail for a non-player
 * source. The unseal branch takes a target player argument instead. Each branch returns its
 * outcome as the Brigadier result: the number of cleared cooldowns, 1 or 0 for a pardon, and 1 or
 * 0 for cooldowns on or off.
 */
package com.jalnovel.command;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.seal.SealPrison;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator-level controls for the mod: clearing a player's ability cooldowns, pardoning a sealed
 * player and switching cooldowns on or off.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class ModCommands {
    private ModCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // requires() hides the whole tree from sources below permission level 2, the vanilla
        // operator level, not just single branches.
        dispatcher.register(Commands.literal("jalnovel")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("refresh")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The count returned by clearAll is both shown in the message and used
                            // as the command result, so a player with nothing to clear gets 0.
                            int refreshed = AbilityCooldowns.clearAll(player);
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("commands.jalnovel.refresh", refreshed), false);
                            return refreshed;
                        }))
                .then(Commands.literal("unseal")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    boolean freed = SealPrison.pardon(target);
                                    // Only a successful pardon is broadcast to other operators
                                    // through the second sendSuccess argument. A player who was
                                    // not sealed gets the "none" message privately and a result of
                                    // 0.
                                    ctx.getSource().sendSuccess(() -> Component.translatable(freed
                                            ? "commands.jalnovel.unseal"
                                            : "commands.jalnovel.unseal.none", target.getDisplayName()), freed);
                                    return freed ? 1 : 0;
                                })))
                .then(Commands.literal("cooldowns")
                        .executes(ctx -> {
                            // disabled(player) is passed as the new "on" value. A player whose
                            // cooldowns are disabled turns them back on, and a player whose
                            // cooldowns are running turns them off.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Bare /jalnovel cooldowns toggles the admin disable.
                            return setCooldowns(ctx.getSource(), AbilityCooldowns.disabled(player));
                        })
                        .then(Commands.literal("on").executes(
                                ctx -> setCooldowns(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(
                                ctx -> setCooldowns(ctx.getSource(), false)))));
    }

    /** Turns the executing player's cooldowns on or off. Returns 1 when on. */
    private static int setCooldowns(CommandSourceStack source, boolean on) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The stored flag is the inverse of the requested state, which is why the bare toggle
        // above can pass disabled() straight through as "on".
        AbilityCooldowns.setDisabled(player, !on);
        source.sendSuccess(() -> Component.translatable(on
                ? "commands.jalnovel.cooldowns.on" : "commands.jalnovel.cooldowns.off"), false);
        return on ? 1 : 0;
    }
}
