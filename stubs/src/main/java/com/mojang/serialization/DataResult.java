// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: plain, for running JalnoVel here.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Builds the message at once; DataFixerUpper's error keeps the supplier until asked and may
     * carry a partial result, which this stub has none of.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> errorMessage() { return Optional.ofNullable(error); }
    public R getOrThrow() { if (error != null) throw new IllegalStateException(error); return value; }
    public <E extends Throwable> R getOrThrow(Function<String, E> onError) throws E { if (error != null) throw onError.apply(error); return value; }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error != null ? new DataResult<>(null, error) : success(f.apply(value)); }
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) { return error != null ? new DataResult<>(null, error) : f.apply(value); }
    public DataResult<R> mapError(Function<String, String> f) { return error != null ? new DataResult<>(null, f.apply(error)) : this; }
    @Override public String toString() { return error != null ? "DataResult.Error[" + error + "]" : "DataResult.Success[" + value + "]"; }
}
