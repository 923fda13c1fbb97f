/*
 * Reads and writes values whose concrete serializer is chosen by a type key stored in the same
 * map. Reading decodes the entry under typeKey with keySerializer, passes that key to codec to get
 * the element serializer, and reads with it. Writing goes the other way: type turns the value into
 * its key, codec gives the serializer, the value's data is written, and then the encoded key is
 * added under typeKey.
 */
package ml.pluto7073.meteor.serializers;

import java.util.function.Function;

import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;

public class KeyDispatchSerializer<K, V> implements MapSerializer<V> {

    private final String typeKey;
    private final Serializer<K> keySerializer;
    /**
     * Looks up the serializer for a decoded key; type does the reverse, giving a value's key.
     */
    private final Function<? super K, ? extends DataResult<? extends Serializer<? extends V>>> codec;
    private final Function<? super V, ? extends DataResult<? extends K>> type;

    public KeyDispatchSerializer(String typeKey, Serializer<K> keySerializer, Function<? super K, DataResult<? extends Serializer<? extends V>>> codec, Function<? super V, DataResult<? extends K>> type) {
        this.typeKey = typeKey;
        this.keySerializer = keySerializer;
        this.codec = codec;
        this.type = type;
    }

    @Override
    public <T> DataResult<V> read(Operator<T> ops, MapLike<T> input) {
        T typeName = input.get(typeKey);
        // A missing type key fails at once, and the message is only built if the error is read.
        if (typeName == null) return DataResult.error(() -> "Input doesn't contain key [" + typeKey + "]: " + input);
        return keySerializer.read(ops, typeName).flatMap(type -> {
            DataResult<? extends Serializer<? extends V>> elementCodec = codec.apply(type);
            return elementCodec.flatMap(c -> {
                // Map serializers read from the same map; others read from the "value" entry
                if (c instanceof MapSerializer.MapSerializerSerializer) {
                    return ((MapSerializer.MapSerializerSerializer<V>) c).serializer().read(ops, input);
                }
                // Other serializers expect the value nested under the "value" entry, as write
                // produces it.
                return (DataResult<V>) c.read(ops, input.get("value"));
            });
        });
    }

    @Override
    public <T> MapBuilder<T> write(Operator<T> operator, V value, MapBuilder<T> builder) {
        DataResult<? extends Serializer<? extends V>> elementCodec = flatMapIHateTypeParameters(type.apply(value), codec);
        builder.withErrorsFrom(elementCodec);
        // A failed key or serializer lookup is already recorded on the builder, so nothing is
        // written.
        if (elementCodec.result().isEmpty()) return builder;
        Serializer<V> serializer = (Serializer<V>) elementCodec.result().get();
        if (serializer instanceof MapSerializer.MapSerializerSerializer<V> map) {
            // The key is derived from the value again and written next to the serializer's own
            // entries.
            return map.serializer().write(operator, value, builder).add(typeKey, type.apply(value).flatMap(t -> keySerializer.writeStart(operator, t)));
        }
        return builder.add("value", serializer.writeStart(operator, value)).add(typeKey, type.apply(value).flatMap(t -> keySerializer.writeStart(operator, t)));
    }

    // Bridges the wildcard bounds so flatMap can be applied to the codec lookup
    private static <T, V, S extends DataResult<? extends V>> DataResult<V> flatMapIHateTypeParameters(DataResult<? extends T> result, Function<T, S> codec) {
        return result.flatMap(t -> (DataResult<V>) codec.apply(t));
    }

}
