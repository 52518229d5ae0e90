// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: plain, for running JalnoVel here.
// Codecs here work on gson trees; a format converts its values to JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T input);
}
