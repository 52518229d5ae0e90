// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: plain, for running JalnoVel here.
// Parses a typed line word by word down the registered tree (literals before arguments) and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Command<S> command = walk(root, new StringReader(input), source, args);
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            // Errors carry only a message; Brigadier's also keep input and cursor, shown with
            // <--[HERE].
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        // Literals go first, arguments are still tried when a literal's rest fails, and the first
        // full parse wins; Brigadier tries only a literal matching the word exactly, if any, else
        // keeps the best of all parses.
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        int start = reader.getCursor();
        CommandSyntaxException argumentError = null, deeperError = null;
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command");
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode) && argumentError == null) argumentError = e;
                continue;
            }
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            if (child instanceof ArgumentCommandNode) childArgs.put(child.getName(), value);
            try {
                Command<S> command = walk(child, reader, source, childArgs);
                args.putAll(childArgs);
                return command;
            } catch (CommandSyntaxException e) {
                if (deeperError == null) deeperError = e;
            }
        }
        if (deeperError != null) throw deeperError;
        if (argumentError != null) throw argumentError;
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
