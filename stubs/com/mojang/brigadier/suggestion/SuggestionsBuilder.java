// Stand-in for brigadier's SuggestionsBuilder, not the real one.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) {
        texts.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(texts));
    }
}
