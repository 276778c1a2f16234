// Stand-in for brigadier's StringArgumentType, not the real one.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** The dispatcher hands over one word already. */
    @Override
    public String parse(String word) {
        return word;
    }
}
