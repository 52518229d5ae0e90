// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: plain, for running JalnoVel here.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement toJson(JsonElement input) { return input; }
}
