// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: plain, for running JalnoVel here.
// Reads and writes a set of fields of one JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract DataResult<A> decodeMap(JsonObject obj);
    /** Adds this codec's fields for {@code value} to {@code obj}. */
    public abstract DataResult<?> encodeMap(A value, JsonObject obj);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decode, BiFunction<A, JsonObject, DataResult<?>> encode) {
        return new MapCodec<>() {
            public DataResult<A> decodeMap(JsonObject obj) { return decode.apply(obj); }
            public DataResult<?> encodeMap(A value, JsonObject obj) { return encode.apply(value, obj); }
        };
    }

    public Codec<A> codec() {
        return Codec.of(j -> j.isJsonObject() ? decodeMap(j.getAsJsonObject()) : DataResult.error(() -> "Not a JSON object: " + j),
                a -> { JsonObject obj = new JsonObject(); return encodeMap(a, obj).map(x -> (JsonElement) obj); });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
}
