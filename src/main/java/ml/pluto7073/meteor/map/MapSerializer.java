/*
 * Defines a two-way conversion between a Result value and a map-shaped structure in whatever
 * format an Operator describes: read consumes a MapLike view, and write adds entries to a
 * MapBuilder. codec adapts one into a plain Serializer that works on whole values. Reading first
 * obtains a map view through ops.getMap and reads only when that succeeds. Writing fills a builder
 * taken from ops and merges it onto the given prefix.
 */
package ml.pluto7073.meteor.map;

import java.util.Objects;
import java.util.function.Function;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.serializers.RecordSerializer;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

public interface MapSerializer<Result> {

    <T> DataResult<Result> read(Operator<T> ops, MapLike<T> input);
    <T> MapBuilder<T> write(Operator<T> ops, Result value, MapBuilder<T> builder);

    default <T> RecordSerializer<T, Result> getter(Function<T, Result> getter) {
        // Pairs this serializer with a function that extracts the Result field from an owning
        // object of type T.
        return new RecordSerializer<T, Result>(getter, this, null);
    }

    default Serializer<Result> codec() {
        return new MapSerializerSerializer<>(this);
    }

    final class MapSerializerSerializer<R> implements Serializer<R> {

        private final MapSerializer<R> serializer;

        private MapSerializerSerializer(MapSerializer<R> serializer) {
            this.serializer = serializer;
        }

        @Override
        public <T> DataResult<R> read(Operator<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> serializer.read(ops, map));
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, R value, T prefix) {
            return serializer.write(ops, value, ops.mapBuilder()).build(prefix);
        }

        public MapSerializer<R> serializer() {
            return serializer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            // Exact class comparison plus the wrapped serializer keeps equals consistent with
            // hashCode, which hashes that same single field.
            if (obj == null || obj.getClass() != this.getClass()) return false;
            var that = (MapSerializerSerializer) obj;
            return Objects.equals(this.serializer, that.serializer);
        }

        @Override
        public int hashCode() {
            return Objects.hash(serializer);
        }

        @Override
        public String toString() {
            return "MapSerializerSerializer[" +
                    "serializer=" + serializer + ']';
        }

    }

}
