package ml.pluto7073.meteor.stream;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;

import ml.pluto7073.meteor.util.Either;
import ml.pluto7073.meteor.util.Functions;

/**
 * A serializer is just a combination of {@link StreamEncoder encoding} and {@link StreamDecoder decoding}.<br><br>
 * Check out all the different {@code of} and {@code unit} (and maybe {@code composite}) methods, as well as all the other helpful methods for {@link StreamSerializer serializers}.
 */
public interface StreamSerializer<B, V> extends StreamEncoder<B, V>, StreamDecoder<B, V> {

    /**
     * Creates a {@link StreamSerializer StreamSerializer} from a {@link StreamEncoder StreamEncoder} and a {@link StreamDecoder StreamDecoder}.
     */
    static <B, V> StreamSerializer<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamSerializer<>() {
            @Override
            public V decode(B stream) {
                return decoder.decode(stream);
            }

            @Override
            public void encode(B stream, V value) {
                encoder.encode(stream, value);
            }
        };
    }

    /**
     * Creates a {@link StreamSerializer StreamSerializer} from a {@link StreamMemberEncoder StreamMemberEncoder} and a {@link StreamDecoder StreamDecoder}.
     * @see StreamMemberEncoder
     */
    static <B, V> StreamSerializer<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamSerializer<>() {
            @Override
            public V decode(B stream) {
                return decoder.decode(stream);
            }

            @Override
            public void encode(B stream, V value) {
                // StreamMemberEncoder takes the value first and the stream second, the reverse of
                // StreamEncoder.
                encoder.encode(value, stream);
            }
        };
    }

    /**
     * Creates a {@link StreamSerializer StreamSerializer} that always just returns the given value when {@link StreamSerializer#decode(Object) decoding}, and writes nothing when {@link StreamSerializer#encode(Object, Object) encoding}.<br><br>
     * Encoding any value that isn't equal to the given one throws an {@link IllegalStateException}.
     */
    static <B, V> StreamSerializer<B, V> unit(V value) {
        return new StreamSerializer<>() {
            @Override
            public V decode(B stream) {
                return value;
            }

            @Override
            public void encode(B stream, V toEncode) {
                // Nothing is read or written, so decode consumes no input. A null toEncode throws
                // NullPointerException here, not IllegalStateException.
                if (!toEncode.equals(value)) {
                    throw new IllegalStateException("Can't encode '" + toEncode + "', expected " + value);
                }
            }
        };
    }

    /**
     * Make a composite serializable object out of one member.<br>
     * The getter picks the member to encode, and the factory builds the object from the decoded member.
     *
     * @see #unit(Object)
     */
    static <B, R, V1> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer, Function<R, V1> getter, Function<V1, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                // The factory only ever sees the value this member serializer decoded.
                V1 val1 = serializer.decode(stream);
                return factory.apply(val1);
            }

            @Override
            public void encode(B stream, R value) {
                // Only the member picked by the getter is written. Any other state of the value is
                // not part of the encoding.
                V1 val1 = getter.apply(value);
                serializer.encode(stream, val1);
            }
        };
    }

    /**
     * Make a composite serializable object out of several members.<br>
     * Each member serializer is paired with the getter for its member; members are encoded and decoded in the given order,
     * and the factory builds the object from the decoded members.
     *
     * @see #unit(Object)
     */
    static <B, R, V1, V2> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, BiFunction<V1, V2, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                // Members are read in the same order encode writes them. Swapping the order on
                // only one side makes every later member read the wrong data.
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                return factory.apply(val1, val2);
            }

            @Override
            public void encode(B stream, R value) {
                // Each getter runs just before its member is written, so an exception from a later
                // getter or serializer leaves the earlier members already on the stream.
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
            }
        };
    }

    /**
     * Make a composite serializable object out of several members.<br>
     * Each member serializer is paired with the getter for its member; members are encoded and decoded in the given order,
     * and the factory builds the object from the decoded members.
     *
     * @see #unit(Object)
     */
    static <B, R, V1, V2, V3> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, Functions.F3<V1, V2, V3, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                return factory.apply(val1, val2, val3);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
            }
        };
    }

    /**
     * Make a composite serializable object out of several members.<br>
     * Each member serializer is paired with the getter for its member; members are encoded and decoded in the given order,
     * and the factory builds the object from the decoded members.
     *
     * @see #unit(Object)
     */
    static <B, R, V1, V2, V3, V4> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, Functions.F4<V1, V2, V3, V4, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                return factory.apply(val1, val2, val3, val4);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
            }
        };
    }

    /**
     * Make a composite serializable object out of several members.<br>
     * Each member serializer is paired with the getter for its member; members are encoded and decoded in the given order,
     * and the factory builds the object from the decoded members.
     *
     * @see #unit(Object)
     */
    static <B, R, V1, V2, V3, V4, V5> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, Functions.F5<V1, V2, V3, V4, V5, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
            }
        };
    }

    /**
     * Six-member form of composite. Members are encoded and decoded in argument order, and decode
     * order must match encode order.
     */
    static <B, R, V1, V2, V3, V4, V5, V6> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, StreamSerializer<B, V6> serializer6, Function<R, V6> getter6, Functions.F6<V1, V2, V3, V4, V5, V6, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                V6 val6 = serializer6.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5, val6);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
                serializer6.encode(stream, getter6.apply(value));
            }
        };
    }

    /**
     * Seven-member form of composite. Members are encoded and decoded in argument order, and
     * decode order must match encode order.
     */
    static <B, R, V1, V2, V3, V4, V5, V6, V7> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, StreamSerializer<B, V6> serializer6, Function<R, V6> getter6, StreamSerializer<B, V7> serializer7, Function<R, V7> getter7, Functions.F7<V1, V2, V3, V4, V5, V6, V7, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                V6 val6 = serializer6.decode(stream);
                V7 val7 = serializer7.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5, val6, val7);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
                serializer6.encode(stream, getter6.apply(value));
                serializer7.encode(stream, getter7.apply(value));
            }
        };
    }

    /**
     * Eight-member form of composite. Members are encoded and decoded in argument order, and
     * decode order must match encode order.
     */
    static <B, R, V1, V2, V3, V4, V5, V6, V7, V8> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, StreamSerializer<B, V6> serializer6, Function<R, V6> getter6, StreamSerializer<B, V7> serializer7, Function<R, V7> getter7, StreamSerializer<B, V8> serializer8, Function<R, V8> getter8, Functions.F8<V1, V2, V3, V4, V5, V6, V7, V8, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                V6 val6 = serializer6.decode(stream);
                V7 val7 = serializer7.decode(stream);
                V8 val8 = serializer8.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5, val6, val7, val8);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
                serializer6.encode(stream, getter6.apply(value));
                serializer7.encode(stream, getter7.apply(value));
                serializer8.encode(stream, getter8.apply(value));
            }
        };
    }

    /**
     * Nine-member form of composite. Members are encoded and decoded in argument order, and decode
     * order must match encode order.
     */
    static <B, R, V1, V2, V3, V4, V5, V6, V7, V8, V9> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, StreamSerializer<B, V6> serializer6, Function<R, V6> getter6, StreamSerializer<B, V7> serializer7, Function<R, V7> getter7, StreamSerializer<B, V8> serializer8, Function<R, V8> getter8, StreamSerializer<B, V9> serializer9, Function<R, V9> getter9, Functions.F9<V1, V2, V3, V4, V5, V6, V7, V8, V9, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                V6 val6 = serializer6.decode(stream);
                V7 val7 = serializer7.decode(stream);
                V8 val8 = serializer8.decode(stream);
                V9 val9 = serializer9.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5, val6, val7, val8, val9);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
                serializer6.encode(stream, getter6.apply(value));
                serializer7.encode(stream, getter7.apply(value));
                serializer8.encode(stream, getter8.apply(value));
                serializer9.encode(stream, getter9.apply(value));
            }
        };
    }

    /**
     * Ten-member form of composite. Members are encoded and decoded in argument order, and decode
     * order must match encode order.
     */
    static <B, R, V1, V2, V3, V4, V5, V6, V7, V8, V9, V10> StreamSerializer<B, R> composite(StreamSerializer<B, V1> serializer1, Function<R, V1> getter1, StreamSerializer<B, V2> serializer2, Function<R, V2> getter2, StreamSerializer<B, V3> serializer3, Function<R, V3> getter3, StreamSerializer<B, V4> serializer4, Function<R, V4> getter4, StreamSerializer<B, V5> serializer5, Function<R, V5> getter5, StreamSerializer<B, V6> serializer6, Function<R, V6> getter6, StreamSerializer<B, V7> serializer7, Function<R, V7> getter7, StreamSerializer<B, V8> serializer8, Function<R, V8> getter8, StreamSerializer<B, V9> serializer9, Function<R, V9> getter9, StreamSerializer<B, V10> serializer10, Function<R, V10> getter10, Functions.F10<V1, V2, V3, V4, V5, V6, V7, V8, V9, V10, R> factory) {
        return new StreamSerializer<>() {
            @Override
            public R decode(B stream) {
                V1 val1 = serializer1.decode(stream);
                V2 val2 = serializer2.decode(stream);
                V3 val3 = serializer3.decode(stream);
                V4 val4 = serializer4.decode(stream);
                V5 val5 = serializer5.decode(stream);
                V6 val6 = serializer6.decode(stream);
                V7 val7 = serializer7.decode(stream);
                V8 val8 = serializer8.decode(stream);
                V9 val9 = serializer9.decode(stream);
                V10 val10 = serializer10.decode(stream);
                return factory.apply(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
            }

            @Override
            public void encode(B stream, R value) {
                serializer1.encode(stream, getter1.apply(value));
                serializer2.encode(stream, getter2.apply(value));
                serializer3.encode(stream, getter3.apply(value));
                serializer4.encode(stream, getter4.apply(value));
                serializer5.encode(stream, getter5.apply(value));
                serializer6.encode(stream, getter6.apply(value));
                serializer7.encode(stream, getter7.apply(value));
                serializer8.encode(stream, getter8.apply(value));
                serializer9.encode(stream, getter9.apply(value));
                serializer10.encode(stream, getter10.apply(value));
            }
        };
    }

    /**
     * Get a {@link StreamSerializer} for a {@link Collection} with a limit of {@link Integer#MAX_VALUE}.
     *
     * @see #collection(IntFunction, int, StreamOperator)
     */
    default <C extends Collection<V>> StreamSerializer<B, C> collection(IntFunction<C> factory, StreamOperator<B> operator) {
        // Integer.MAX_VALUE as the limit means no int count is rejected, so only the capacity cap
        // in decode bounds the up-front allocation.
        return collection(factory, Integer.MAX_VALUE, operator);
    }

    /**
     * Get a {@link StreamSerializer} for a {@link Collection}.<br>
     * The size is written first, then each element with <code>this</code> serializer. Collections larger than <code>maxSize</code> are rejected.
     */
    default <C extends Collection<V>> StreamSerializer<B, C> collection(IntFunction<C> factory, int maxSize, StreamOperator<B> operator) {
        return new StreamSerializer<>() {
            @Override
            public C decode(B stream) {
                int count = operator.readInt(stream);
                // The size is checked before the factory or any element is touched, so an
                // oversized count fails without allocating or reading further.
                if (count > maxSize) {
                    throw new IllegalArgumentException("Can't decode Collection: Collection too big, max " + maxSize + ", found " + count);
                }
                // cap the initial capacity so an untrusted count can't force a huge allocation up front
                C collection = factory.apply(Math.min(count, 65536));
                // Exactly count elements are read even if the collection drops some. A Set given
                // duplicate elements ends up smaller than count, and the stream is still left
                // after the last element.
                for (int i = 0; i < count; i++) {
                    // StreamSerializer.this is the enclosing element serializer; a plain this here
                    // would be the collection serializer itself and would recurse.
                    collection.add(StreamSerializer.this.decode(stream));
                }
                return collection;
            }

            @Override
            public void encode(B stream, C value) {
                // Rejected before the size is written, so an oversized collection leaves the
                // stream untouched.
                if (value.size() > maxSize) {
                    throw new IllegalArgumentException("Can't encode collection: Collection too big, max " + maxSize + ", found " + value.size());
                }
                // The size comes first because decode reads it to know how many elements follow.
                // Elements are then written in the collection's iteration order.
                operator.writeInt(stream, value.size());
                for (V v : value) {
                    StreamSerializer.this.encode(stream, v);
                }
            }
        };
    }

    /**
     * Get a {@link StreamSerializer} for a {@link Map} with a limit of {@link Integer#MAX_VALUE}.<br>
     * This is able to be used with any implementation of {@link Map}, just implement the factory the correct way.
     *
     * @see #simpleMap(IntFunction, StreamSerializer, StreamSerializer, StreamOperator, int)
     */
    static <B, K, V, M extends Map<K, V>> StreamSerializer<B, M> simpleMap(IntFunction<? extends M> factory, StreamSerializer<B, K> keySerializer, StreamSerializer<B, V> valueSerializer, StreamOperator<B> operator) {
        // Integer.MAX_VALUE as the limit means no int size is rejected, so only the capacity cap
        // in decode bounds the up-front allocation.
        return simpleMap(factory, keySerializer, valueSerializer, operator, Integer.MAX_VALUE);
    }

    /**
     * Get a {@link StreamSerializer} for a {@link Map}.<br>
     * This is able to be used with any implementation of {@link Map}, just implement the factory the correct way.
     *
     * @see #simpleMap(IntFunction, StreamSerializer, StreamSerializer, StreamOperator)
     */
    static <B, K, V, M extends Map<K, V>> StreamSerializer<B, M> simpleMap(IntFunction<? extends M> factory, StreamSerializer<B, K> keySerializer, StreamSerializer<B, V> valueSerializer, StreamOperator<B> operator, int maxSize) {
        return new StreamSerializer<>() {
            @Override
            public M decode(B stream) {
                int size = operator.readInt(stream);
                if (size > maxSize) {
                    throw new IllegalArgumentException("Can't decode Map: Map too big, max " + maxSize + ", found " + size);
                }

                // Same capacity cap as collection: a size of 1,000,000 starts the map at 65536,
                // and it grows as entries are put.
                M map = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) {
                    K key = keySerializer.decode(stream);
                    V value = valueSerializer.decode(stream);
                    // A key that appears twice overwrites the earlier entry, so the map can end
                    // smaller than size, while all size pairs are still consumed.
                    map.put(key, value);
                }
                return map;
            }

            @Override
            public void encode(B stream, M map) {
                // Checked before the size is written, so an oversized map leaves the stream
                // untouched.
                if (map.size() > maxSize) {
                    throw new IllegalArgumentException("Can't encode Map: Map too big, max " + maxSize + ", found " + map.size());
                }

                operator.writeInt(stream, map.size());
                // Each entry is written as key then value, matching the order decode reads them.
                // Entry order follows the map's forEach iteration order.
                map.forEach((key, value) -> {
                    keySerializer.encode(stream, key);
                    valueSerializer.encode(stream, value);
                });
            }
        };
    }

    /**
     * Get a {@link StreamSerializer} for an {@link Either}.
     *
     * @implNote This encodes a boolean to represent if the first codec was used or not.
     */
    static <B, L, R> StreamSerializer<B, Either<L, R>> either(StreamSerializer<B, L> leftSerializer, StreamSerializer<B, R> rightSerializer, StreamOperator<B> operator) {
        return new StreamSerializer<>() {
            @Override
            public Either<L, R> decode(B stream) {
                // True means the first side. Only the chosen side's serializer reads from the
                // stream.
                return operator.readBoolean(stream) ? Either.ofFirst(leftSerializer.decode(stream)) : Either.ofSecond(rightSerializer.decode(stream));
            }

            @Override
            public void encode(B stream, Either<L, R> value) {
                // The flag must precede the value so decode knows which serializer to use. It is
                // true exactly when the first side is present.
                operator.writeBoolean(stream, value.isFirst());
                value.consume(left -> leftSerializer.encode(stream, left), right -> rightSerializer.encode(stream, right));
            }
        };
    }

    /**
     * Do a {@link SerializerOperation} with this serializer.
     */
    default <O> StreamSerializer<B, O> apply(SerializerOperation<B, V, O> operation) {
        // The operation receives this serializer and decides what is returned; it may wrap it or
        // return something unrelated.
        return operation.apply(this);
    }

    /**
     * Maps this serializer to another type.<br>
     * The <code>factory</code> param is applied to the result of this serializer's {@link StreamSerializer#decode(Object)} to map to the new type.<br>
     * The <code>getter</code> param turns a value of the new type back into one that this serializer's {@link StreamSerializer#encode(Object, Object)} can encode.
     */
    default <O> StreamSerializer<B, O> map(Function<? super V, ? extends O> factory, Function<? super O, ? extends V> getter) {
        return new StreamSerializer<>() {
            @Override
            public O decode(B stream) {
                // The wire format is exactly this serializer's; the factory only transforms the
                // decoded value afterwards.
                return factory.apply(StreamSerializer.this.decode(stream));
            }

            @Override
            public void encode(B stream, O value) {
                // The getter runs before anything is written, so an exception from it leaves the
                // stream untouched.
                StreamSerializer.this.encode(stream, getter.apply(value));
            }
        };
    }

    /**
     * Allows you to dispatch different types to different serializers.<br>
     * A key is written with <code>this</code> serializer, followed by the value written with the serializer chosen for that key.
     *
     * @param keyGetter        A function that gets the key of the serializable object.
     * @param serializerGetter A function that takes the key and returns the serializer used for the object itself.
     */
    default <U> StreamSerializer<B, U> dispatch(Function<? super U, ? extends V> keyGetter, Function<? super V, ? extends StreamSerializer<? super B, U>> serializerGetter) {
        return new StreamSerializer<>() {
            @Override
            public U decode(B stream) {
                // The key has to be read before anything else, since it decides which serializer
                // reads the value that follows.
                V obj = StreamSerializer.this.decode(stream);
                StreamSerializer<? super B, ? extends U> serializer = serializerGetter.apply(obj);
                return serializer.decode(stream);
            }

            @Override
            public void encode(B stream, U value) {
                V obj = keyGetter.apply(value);
                StreamSerializer<? super B, U> serializer = serializerGetter.apply(obj);
                // The key is written only after the serializer for it has been looked up, so a
                // lookup that throws leaves nothing on the stream. The key must come first because
                // decode reads it to choose the serializer for the rest.
                StreamSerializer.this.encode(stream, obj);
                serializer.encode(stream, value);
            }
        };
    }

    /**
     * Returns this serializer typed for a subtype of its stream type.<br>
     * This is an unchecked cast; the serializer itself is unchanged.
     */
    default <S extends B> StreamSerializer<S, V> cast() {
        // No wrapper is created: the same instance is returned. Generics are erased, so the cast
        // is never checked at runtime.
        @SuppressWarnings("unchecked")
        StreamSerializer<S, V> serializer = (StreamSerializer<S, V>) this;
        return serializer;
    }

    /**
     * An operation made for a {@link StreamSerializer StreamSerializer}.
     */
    interface SerializerOperation<B, S, T> {

        /**
         * Takes a serializer of S and produces one of T over the same stream type.
         */
        StreamSerializer<B, T> apply(StreamSerializer<B, S> serializer);

    }

}
