// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: plain, for running JalnoVel here.
// A codec reads and writes gson trees; other formats go through DynamicOps' JSON conversion.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<A> decodeJson(JsonElement json);
    DataResult<JsonElement> encodeJson(A value);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return input == null ? DataResult.error(() -> "No input") : decodeJson(ops.toJson(input));
    }

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decode, Function<A, DataResult<JsonElement>> encode) {
        return new Codec<>() {
            public DataResult<A> decodeJson(JsonElement json) {
                // Exceptions thrown while decoding become error results here, xmap and
                // comapFlatMap functions included; DataFixerUpper lets those functions' exceptions
                // propagate.
                try { return decode.apply(json); } catch (RuntimeException e) { return DataResult.error(() -> "Bad value " + json + ": " + e.getMessage()); }
            }
            public DataResult<JsonElement> encodeJson(A value) { return encode.apply(value); }
        };
    }

    private static <A> Codec<A> primitive(Function<JsonPrimitive, A> read, Function<A, JsonPrimitive> write) {
        return of(j -> j.isJsonPrimitive() ? DataResult.success(read.apply(j.getAsJsonPrimitive())) : DataResult.error(() -> "Not a primitive: " + j),
                a -> DataResult.success(write.apply(a)));
    }

    Codec<String> STRING = primitive(JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Integer> INT = primitive(JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive(JsonPrimitive::getAsFloat, JsonPrimitive::new);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(j -> decodeJson(j).map(to), s -> encodeJson(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)), s -> encodeJson(from.apply(s)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? decodeJson(obj.get(name)).mapError(e -> name + ": " + e) : DataResult.error(() -> "No key " + name + " in " + obj),
                (a, obj) -> encodeJson(a).map(j -> { obj.add(name, j); return j; }));
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(obj -> obj.has(name) ? decodeJson(obj.get(name)).mapError(e -> name + ": " + e) : DataResult.success(defaultValue),
                (a, obj) -> java.util.Objects.equals(a, defaultValue) ? DataResult.success(obj) : encodeJson(a).map(j -> { obj.add(name, j); return j; }));
    }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? decodeJson(obj.get(name)).map(Optional::of).mapError(e -> name + ": " + e) : DataResult.success(Optional.empty()),
                (a, obj) -> a.isEmpty() ? DataResult.success(obj) : encodeJson(a.get()).map(j -> { obj.add(name, j); return j; }));
    }
}
