/*
 * Builds Meteor serializers for a string, a double and a two-field Planet record, then writes one
 * Planet to JSON and to NBT and reads each back. The field helper ties a map key to a value
 * serializer, and PLANET joins two such fields with their getters and the record constructor.
 * Every format-specific step goes through the Operator passed in, so one serializer serves both
 * formats.
 */
import com.google.gson.JsonElement;

import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.nbt.Tag;
import ml.pluto7073.meteor.operators.JsonOperator;
import ml.pluto7073.meteor.operators.NbtOperator;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.serializers.RecordSerializer;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

/**
 * Writes a record to JSON and to NBT with Meteor, and reads each back.
 */
public class Example {

    record Planet(String name, Double mass) {}

    /**
     * Reads through ops.getString, so how a non-string input fails is up to the operator; write
     * ignores the prefix.
     */
    static final Serializer<String> STRING = new Serializer<>() {
        @Override
        public <T> DataResult<String> read(Operator<T> ops, T input) {
            return ops.getString(input);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, String value, T prefix) {
            return DataResult.success(ops.createString(value));
        }
    };

    static final Serializer<Double> NUMBER = new Serializer<>() {
        @Override
        public <T> DataResult<Double> read(Operator<T> ops, T input) {
            // Whatever Number subtype the operator yields is widened to a Double, so an Integer 5
            // reads as 5.0.
            return ops.getNumber(input).map(Number::doubleValue);
        }

        @Override
        public <T> DataResult<T> write(Operator<T> ops, Double value, T prefix) {
            return DataResult.success(ops.createDouble(value));
        }
    };

    /**
     * Turns a value serializer into one map entry under the given key.
     */
    static <A> MapSerializer<A> field(String name, Serializer<A> serializer) {
        return new MapSerializer<>() {
            @Override
            public <T> DataResult<A> read(Operator<T> ops, MapLike<T> input) {
                T value = input.get(name);
                // A missing key becomes an error result rather than a null handed to the value
                // serializer.
                if (value == null) return DataResult.error(() -> "Missing field " + name);
                return serializer.read(ops, value);
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, A value, MapBuilder<T> builder) {
                // The value is written fresh through writeStart, and its DataResult goes to the
                // builder under the same key that read looks up.
                return builder.add(name, serializer.writeStart(ops, value));
            }
        };
    }

    static final Serializer<Planet> PLANET = RecordSerializer.create(
            field("name", STRING).getter(Planet::name),
            field("mass", NUMBER).getter(Planet::mass),
            Planet::new);

    public static void main(String[] args) {
        Planet earth = new Planet("Earth", 5.97);

        // orElseThrow throws if the write fails; the reads below do the same.
        JsonElement json = PLANET.writeStart(JsonOperator.INSTANCE, earth).orElseThrow();
        System.out.println("JSON: " + json);
        System.out.println("read back: " + PLANET.read(JsonOperator.INSTANCE, json).orElseThrow());

        Tag nbt = PLANET.writeStart(NbtOperator.INSTANCE, earth).orElseThrow();
        System.out.println("NBT: " + nbt);
        System.out.println("read back: " + PLANET.read(NbtOperator.INSTANCE, nbt).orElseThrow());
    }

}
