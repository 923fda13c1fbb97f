/*
 * Collects key-value pairs into a Guava immutable map wrapped in a DataResult, then has the
 * Operator merge that map onto a prefix when built; String keys are first turned into format
 * values through createString.
 */
package ml.pluto7073.meteor.map;

import com.google.common.collect.ImmutableMap;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;

public final class MapBuilder<T> {

    private final Operator<T> operator;
    private DataResult<ImmutableMap.Builder<T, T>> builder;

    public MapBuilder(Operator<T> operator) {
        this.operator = operator;
        this.builder = new DataResult.Success<>(ImmutableMap.builder());
    }

    public MapBuilder<T> withErrorsFrom(DataResult<?> result) {
        // The mapped value is discarded and v kept, so only whether result succeeded can change
        // the builder's state.
        builder = builder.flatMap(v -> result.map(r -> v));
        return this;
    }

    public MapBuilder<T> add(String key, T value) {
        return add(operator.createString(key), value);
    }

    public MapBuilder<T> add(String key, DataResult<T> value) {
        return add(operator.createString(key), value);
    }

    public MapBuilder<T> add(T key, T value) {
        builder = builder.map(b -> b.put(key, value));
        return this;
    }

    public MapBuilder<T> add(T key, DataResult<T> value) {
        builder = builder.apply2((b, v) -> b.put(key, v), value);
        return this;
    }

    public DataResult<T> build(T prefix) {
        // Guava's build throws if the same key was put twice, so duplicate keys surface as an
        // exception rather than as a DataResult.
        DataResult<T> res = builder.flatMap(b -> operator.mergeToMap(prefix, b.build()));
        builder = new DataResult.Success<>(ImmutableMap.builder());
        return res;
    }

}
