// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: plain, for running JalnoVel here.
// Codecs here work on gson trees; a format converts its values to and from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T input);
    T fromJson(JsonElement json);

    default <U> U convertTo(DynamicOps<U> outOps, T input) { return outOps.fromJson(toJson(input)); }
}
