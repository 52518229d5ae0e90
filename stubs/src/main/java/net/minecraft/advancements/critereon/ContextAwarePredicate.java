// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.ContextAwarePredicate: plain, for running JalnoVel here.
// Keeps the predicate's JSON; the stand-in has no loot-condition system, so it does not narrow who meets a criterion.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;

public record ContextAwarePredicate(JsonElement json) {}
