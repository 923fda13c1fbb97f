/*
 * Serializers shared by the other tests. STRING, NUMBER and STRINGS read and write through any
 * Operator, field wraps a serializer as one named entry of a map, and PERSON joins three such
 * fields into the Person record. STRING and NUMBER ignore the prefix and return a new value, while
 * STRINGS builds its list onto the prefix.
 */
package ml.pluto7073.meteor;

import java.util.ArrayList;
import java.util.List;

import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.serializers.RecordSerializer;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

/**
 * The caller's part that the tests share: plain serializers, a field serializer and a record.
 */
public final class TestSerializers {

    public record Person(String name, Double age, List<String> tags) {}

    public static final Serializer<String> STRING = new Serializer<>() {
        @Override
        public <T> DataResult<String> read(Operator<T> ops, T input) {
            return ops.getString(input);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, String value, T prefix) {
            return DataResult.success(ops.createString(value));
        }
    };

    public static final Serializer<Double> NUMBER = new Serializer<>() {
        @Override
        public <T> DataResult<Double> read(Operator<T> ops, T input) {
            // Any number read becomes a double, so a stored 3 reads as 3.0.
            return ops.getNumber(input).map(Number::doubleValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Double value, T prefix) {
            return DataResult.success(ops.createDouble(value));
        }
    };

    public static final Serializer<List<String>> STRINGS = new Serializer<>() {
        @Override
        public <T> DataResult<List<String>> read(Operator<T> ops, T input) {
            // This starts from an empty list and folds in each element's read with apply2, so a
            // single bad element makes the whole result an error.
            return ops.getList(input).flatMap(s -> {
                DataResult<List<String>> result = DataResult.success(new ArrayList<>());
                for (T t : s.toList()) result = result.apply2((l, v) -> { l.add(v); return l; }, STRING.read(ops, t));
                return result;
            });
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, List<String> value, T prefix) {
            // Each element is written on its own and handed to the builder as a result, success or
            // error, and the builder reports any error when build runs.
            var builder = ops.listBuilder();
            value.forEach(v -> builder.add(STRING.writeStart(ops, v)));
            return builder.build(prefix);
        }
    };

    public static <A> MapSerializer<A> field(String name, Serializer<A> serializer) {
        return new MapSerializer<>() {
            @Override
            public <T> DataResult<A> read(Operator<T> ops, MapLike<T> input) {
                // A null from get stands for an absent key, and it is reported as "Missing field"
                // plus the name before the serializer runs.
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "Missing field " + name);
                return serializer.read(ops, value);
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, A value, MapBuilder<T> builder) {
                // The written value goes under name whether it succeeded or failed, and the
                // builder keeps any error for its build.
                return builder.add(name, serializer.writeStart(ops, value));
            }
        };
    }

    /**
     * The fields come first and the constructor reference last, and the names name, age and tags
     * become the map's keys.
     */
    public static final Serializer<Person> PERSON = RecordSerializer.create(
            field("name", STRING).getter(Person::name),
            field("age", NUMBER).getter(Person::age),
            field("tags", STRINGS).getter(Person::tags),
            Person::new);

    private TestSerializers() {}

}
