/*
 * Defines the format-neutral operations that serializers use to build and take apart values of a
 * tree type T. Implementations supply the primitives: the empty value, builders, single-entry
 * merges, typed reads and keyed reads. The defaults build on those primitives, folding bulk merges
 * into repeated single merges and routing typed numbers and booleans through createNumeric and
 * getNumber.
 */
package ml.pluto7073.meteor.operators;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ml.pluto7073.meteor.list.ListBuilder;
import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Pair;

public interface Operator<T> {

    T empty();

    T createMap(Stream<Pair<T, T>> map);
    default T createMap(Map<T, T> values) {
        return createMap(values.entrySet().stream().map(e -> new Pair<>(e.getKey(), e.getValue())));
    }
    T createList(Stream<T> values);

    DataResult<T> mergeToList(T list, T val);
    default DataResult<T> mergeToList(T list, List<T> values) {
        // Starts from list and folds each value into the previous result through flatMap. With no
        // values, the input is returned as-is, even if it is not a list.
        DataResult<T> result = new DataResult.Success<>(list);
        for (T value : values) {
            result = result.flatMap(val -> mergeToList(val, value));
        }
        return result;
    }
    DataResult<T> mergeToMap(T map, T key, T value);
    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = new DataResult.Success<>(map);
        // The entries are collected to a list first, and each key/value pair is then merged into
        // the result of the previous step.
        for (Pair<T, T> entry : values.entries().toList()) {
            result = result.flatMap(val -> mergeToMap(val, entry.first(), entry.second()));
        }
        return result;
    }
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        return mergeToMap(map, MapLike.forMap(values, this));
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).flatMap(vals -> {
            try {
                // An IllegalStateException raised while collecting the pairs into a Map becomes an
                // error result instead of reaching the caller.
                return DataResult.success(MapLike.forMap(vals.collect(Pair.toMap()), this));
            } catch (IllegalStateException e) {
                return DataResult.error(() -> "Error while building map: " + e.getMessage());
            }
        });
    }

    T createNumeric(Number i);
    T createString(String value);
    default T createByte(Byte b) {
        return createNumeric(b);
    }
    default T createShort(Short s) {
        return createNumeric(s);
    }
    default T createInt(Integer i) {
        return createNumeric(i);
    }
    default T createLong(Long l) {
        return createNumeric(l);
    }
    default T createFloat(Float f) {
        return createNumeric(f);
    }
    default T createDouble(Double d) {
        return createNumeric(d);
    }
    default T createBoolean(Boolean value) {
        return createNumeric(value ? 1 : 0);
    }

    DataResult<Stream<T>> getList(T list);
    DataResult<Stream<Pair<T, T>>> getMapValues(T map);
    DataResult<Number> getNumber(T value);

    default DataResult<Boolean> getBoolean(T value) {
        // A value counts as true when its byte value is nonzero. byteValue keeps only the low
        // eight bits, so 256 reads as false, and 0.5 truncates to 0 and also reads false.
        return getNumber(value).map(val -> val.byteValue() != 0);
    }
    DataResult<String> getString(T value);

    <R> DataResult<R> fromKey(T value, String key, Serializer<R> serializer);

    default MapBuilder<T> mapBuilder() {
        return new MapBuilder<>(this);
    }

    default ListBuilder<T> listBuilder() {
        return new ListBuilder<>(this);
    }

}
