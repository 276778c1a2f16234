// Stand-in for brigadier's ArgumentType, not the real one.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /**
     * Takes a whole word, not a StringReader as in brigadier.
     */
    T parse(String word);
}
