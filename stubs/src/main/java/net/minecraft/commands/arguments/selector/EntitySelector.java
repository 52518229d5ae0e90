// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.selector.EntitySelector: plain, for running JalnoVel here.
// A player name or @s / @p / @a / @r, resolved against the server's player list.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (text) {
            case "@s": return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            case "@a": return all;
            case "@p": return all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            case "@r": return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().getRandom().nextInt(all.size())));
            default:
                // Any other text is looked up only as a player name; Minecraft also accepts a UUID
                // here.
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                return p != null ? List.of(p) : List.of();
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw new CommandSyntaxException(found.isEmpty() ? "No player was found" : "Only one player is allowed, but the provided selector allows more than one");
        return found.get(0);
    }
}
