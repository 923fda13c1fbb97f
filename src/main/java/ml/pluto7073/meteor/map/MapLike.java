/*
 * Lets a format's map, whose keys are themselves format values, be looked up by plain string name.
 * get turns the name into a key with ops.createString before the lookup, so an absent key returns
 * null. entries streams the map's key/value pairs.
 */
package ml.pluto7073.meteor.map;

import java.util.Map;
import java.util.stream.Stream;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.Pair;

public interface MapLike<T> {

    T get(String key);
    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, Operator<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> new Pair<>(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }

}
