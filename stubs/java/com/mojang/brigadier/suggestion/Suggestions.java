// Stand-in for Brigadier's Suggestions: the finished list of suggested completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
    public Suggestions { list = List.copyOf(list); }

    public List<String> getList() { return list; }
}
