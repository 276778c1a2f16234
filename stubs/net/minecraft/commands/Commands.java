// Stand-in for Minecraft's Commands, not the real one: it holds the dispatcher and runs commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Commands of the real server's own (give, say, ...) are only printed, as the stand-in has none of them. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Unlike Minecraft's, no leading slash is stripped here; callers pass the command without
        // one.
        if (!dispatcher.hasCommand(command.split(" ")[0])) {
            System.out.println("[server] ran: " + command);
            return;
        }
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException ex) {
            source.sendSystemMessage(Component.literal(ex.getMessage()));
        }
    }
}
