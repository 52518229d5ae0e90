// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: plain, for running JalnoVel here.
// A codec reads and writes gson trees; other formats go through DynamicOps' JSON conversion.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    DataResult<A> decodeJson(JsonElement json);
    DataResult<JsonElement> encodeJson(A value);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return input == null ? DataResult.error(() -> "No input") : decodeJson(ops.toJson(input));
    }
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return encodeJson(value).map(ops::fromJson); }

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decode, Function<A, DataResult<JsonElement>> encode) {
        return new Codec<>() {
            public DataResult<A> decodeJson(JsonElement json) {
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
    Codec<Long> LONG = primitive(JsonPrimitive::getAsLong, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive(JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<Double> DOUBLE = primitive(JsonPrimitive::getAsDouble, JsonPrimitive::new);
    Codec<Byte> BYTE = primitive(JsonPrimitive::getAsByte, JsonPrimitive::new);
    Codec<Short> SHORT = primitive(JsonPrimitive::getAsShort, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive(p -> p.isBoolean() ? p.getAsBoolean() : p.getAsInt() != 0, JsonPrimitive::new);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }
    static <A> Codec<A> unit(A value) { return of(j -> DataResult.success(value), a -> DataResult.success(new com.google.gson.JsonObject())); }
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) { return of(j -> delegate.get().decodeJson(j), a -> delegate.get().encodeJson(a)); }

    default Codec<A> validate(Function<A, DataResult<A>> check) { return of(j -> decodeJson(j).flatMap(check), a -> check.apply(a).flatMap(this::encodeJson)); }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(j -> decodeJson(j).map(to), s -> encodeJson(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)), s -> encodeJson(from.apply(s)));
    }
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return of(j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)), s -> from.apply(s).flatMap(a -> encodeJson((A) a)));
    }
    default Codec<List<A>> listOf() {
        return of(j -> {
            if (!j.isJsonArray()) return DataResult.error(() -> "Not a list: " + j);
            List<A> out = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) {
                DataResult<A> r = decodeJson(e);
                if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        }, list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = encodeJson(a);
                if (r.isError()) return r;
                arr.add(r.getOrThrow());
            }
            return DataResult.success(arr);
        });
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
