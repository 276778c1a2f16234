// Stand-in for brigadier's CommandDispatcher, not the real one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Whether a root command of that name is registered, whoever may use it. */
    public boolean hasCommand(String name) {
        return root.children.stream().anyMatch(child -> child instanceof LiteralArgumentBuilder<?> literal && literal.literal.equals(name));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words(input), source, arguments);
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** What may follow the last, partial word (empty after a space) for this source. */
    public List<String> getCompletionSuggestions(String input, S source) {
        List<String> words = words(input);
        String partial = input.isEmpty() || Character.isWhitespace(input.charAt(input.length() - 1)) ? "" : words.removeLast();
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, source, arguments);
        List<String> result = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node == null ? List.<ArgumentBuilder<S, ?>>of() : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                result.add(literal.literal);
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.suggestionsProvider != null) {
                @SuppressWarnings("unchecked")
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.suggestionsProvider;
                try {
                    result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder()).join().getList());
                } catch (CommandSyntaxException ex) {
                    // A provider that fails suggests nothing.
                }
            }
        }
        // Filtering here is case-sensitive and applies to provider results too, whereas Brigadier
        // compares literals in lower case and leaves argument suggestions to the provider.
        result.removeIf(text -> !text.startsWith(partial));
        return result;
    }

    private static List<String> words(String input) {
        String trimmed = input.strip();
        return trimmed.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(trimmed.split("\\s+")));
    }

    /** The node the words lead to, binding argument words; null when a word matches no usable child. */
    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            // Takes the first usable child in registration order, so an argument child listed
            // before a literal captures the word; real Brigadier tries a matching literal ahead of
            // any argument sibling.
            for (ArgumentBuilder<S, ?> child : node.children) {
                if (!child.requirement.test(source) || child instanceof LiteralArgumentBuilder<?> literal && !literal.literal.equals(word)) {
                    continue;
                }
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.name, argument.type.parse(word));
                }
                next = child;
                break;
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }
}
