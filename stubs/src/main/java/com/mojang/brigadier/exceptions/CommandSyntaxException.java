// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: plain, for running JalnoVel here.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
