/*
 * Maps record-like objects to and from map-shaped data, one field at a time. Each RecordSerializer
 * pairs a getter that pulls one field out of the whole object with a MapSerializer for that field,
 * plus an optional fallback value. The static create methods combine several of these into one
 * MapSerializer, then turn it into a Serializer with codec(). Its read runs every field reader
 * against the same input and passes the values to a constructor. Its write runs every field writer
 * against the same object and builder. The fixed-arity overloads take one to ten fields, and the
 * varargs overload builds the object through reflection.
 */
package ml.pluto7073.meteor.serializers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.map.MapLike;
import ml.pluto7073.meteor.map.MapSerializer;
import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Functions;

/**
 * Describes one field of a composite type: Result is the whole object and F is the field's type.
 * Instances are immutable, and orElse returns a copy instead of changing this one.
 */
public class RecordSerializer<Result, F> {

    /**
     * Extracts this field's value from the whole object; it is used only when writing, since
     * reading builds the field from the map alone.
     */
    private final Function<Result, F> getter;
    /**
     * Reads and writes the field's own entry within the shared map; it receives the whole input
     * map, not a pre-selected entry.
     */
    private final MapSerializer<F> serializer;
    /**
     * Fallback used when a read fails or the getter yields null on write; null means no fallback,
     * so a field cannot fall back to the value null.
     */
    private final F defaultVal;

    public RecordSerializer(Function<Result, F> getter, MapSerializer<F> serializer, F defaultVal) {
        this.getter = getter;
        this.serializer = serializer;
        this.defaultVal = defaultVal;
    }

    /**
     * Reads the field from the full input map, using the same operator as the enclosing read.
     */
    public <T> DataResult<F> read(Operator<T> operator, MapLike<T> input) {
        // With no default, the field result is returned unchanged, so a failure propagates; with a
        // default, mapOrElse keeps a successful value and swaps any error for the default, e.g. a
        // default of 5 turns a failed read into a success holding 5.
        return defaultVal == null ? serializer.read(operator, input) : serializer.read(operator, input)
                .mapOrElse(f -> f, e -> defaultVal);
    }

    /**
     * Writes this field of result into builder and returns whatever the field serializer returns.
     */
    public <T> MapBuilder<T> write(Operator<T> operator, Result result, MapBuilder<T> builder) {
        // A null field value is replaced by the default only when one is set; with no default,
        // null is handed to the field serializer as is. The getter may run twice here, so it
        // should be free of side effects.
        if (defaultVal != null && getter.apply(result) == null) return serializer.write(operator, defaultVal, builder);
        return serializer.write(operator, getter.apply(result), builder);
    }

    /**
     * Returns a new serializer that shares the getter and field serializer but uses the given
     * default. Calling it again replaces the default rather than adding a second one.
     */
    public RecordSerializer<Result, F> orElse(F defaultVal) {
        return new RecordSerializer<>(getter, serializer, defaultVal);
    }

    /**
     * Single-field case: the composite reads and writes exactly one field, so there are no errors
     * to combine.
     */
    public static <I1, R> Serializer<R> create(RecordSerializer<R, I1> i1s, Function<I1, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                // map applies the constructor only to a successful field value; an error passes
                // through without calling it.
                return i1s.read(ops, input).map(constructor);
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                // The whole object is passed on; the field serializer's getter selects the part to
                // write.
                return i1s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Two-field case. This and the larger fixed-arity overloads share one pattern: every field is
     * read before any error check, so all failures can be reported together rather than only the
     * first.
     */
    public static <I1, I2, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, BiFunction<I1, I2, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                // Both reads run against the same input map, in argument order, whether or not the
                // earlier one failed.
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                // The constructor runs only through orElseGet, so each orElseThrow is reached only
                // when compileErrors yields no error; when either read failed, the error it yields
                // is returned and no object is built.
                return DataResult.<R>compileErrors(i1r, i2r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                // Each field writes into the same builder in argument order; the return values of
                // all but the last call are discarded, so this relies on the builder being updated
                // by each call.
                i1s.write(ops, value, builder);
                return i2s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Three-field case with the same pattern: read all three fields, combine their errors, and
     * construct only when none failed.
     */
    public static <I1, I2, I3, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, Functions.F3<I1, I2, I3, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                // Example: if reads two and three both fail, compileErrors gets both failures and
                // the constructor never runs.
                return DataResult.<R>compileErrors(i1r, i2r, i3r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                // Fields are written in the order the serializers were given, which sets the order
                // in which entries reach the builder.
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                return i3s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Four-field case; the constructor's parameter order must match the order of the serializers,
     * because values are passed positionally.
     */
    public static <I1, I2, I3, I4, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, Functions.F4<I1, I2, I3, I4, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                // The error check covers all four results before any orElseThrow, so unwrapping
                // never sees a failed field.
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                return i4s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Five-field case, same read-all-then-check shape as the smaller overloads.
     */
    public static <I1, I2, I3, I4, I5, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, Functions.F5<I1, I2, I3, I4, I5, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                // All five writers share one builder; only the last call's return value is
                // returned.
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                return i5s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Six-field case; each field reads independently from the whole input map.
     */
    public static <I1, I2, I3, I4, I5, I6, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, RecordSerializer<R, I6> i6s, Functions.F6<I1, I2, I3, I4, I5, I6, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                DataResult<I6> i6r = i6s.read(ops, input);
                // The six results are checked together, so one failing field blocks construction
                // even when the other five succeeded.
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r, i6r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow(), i6r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                i5s.write(ops, value, builder);
                return i6s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Seven-field case following the same pattern.
     */
    public static <I1, I2, I3, I4, I5, I6, I7, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, RecordSerializer<R, I6> i6s, RecordSerializer<R, I7> i7s, Functions.F7<I1, I2, I3, I4, I5, I6, I7, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                DataResult<I6> i6r = i6s.read(ops, input);
                DataResult<I7> i7r = i7s.read(ops, input);
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r, i6r, i7r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow(), i6r.orElseThrow(), i7r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                i5s.write(ops, value, builder);
                i6s.write(ops, value, builder);
                return i7s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Eight-field case following the same pattern.
     */
    public static <I1, I2, I3, I4, I5, I6, I7, I8, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, RecordSerializer<R, I6> i6s, RecordSerializer<R, I7> i7s, RecordSerializer<R, I8> i8s, Functions.F8<I1, I2, I3, I4, I5, I6, I7, I8, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                DataResult<I6> i6r = i6s.read(ops, input);
                DataResult<I7> i7r = i7s.read(ops, input);
                DataResult<I8> i8r = i8s.read(ops, input);
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r, i6r, i7r, i8r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow(), i6r.orElseThrow(), i7r.orElseThrow(), i8r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                i5s.write(ops, value, builder);
                i6s.write(ops, value, builder);
                i7s.write(ops, value, builder);
                return i8s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Nine-field case following the same pattern.
     */
    public static <I1, I2, I3, I4, I5, I6, I7, I8, I9, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, RecordSerializer<R, I6> i6s, RecordSerializer<R, I7> i7s, RecordSerializer<R, I8> i8s, RecordSerializer<R, I9> i9s, Functions.F9<I1, I2, I3, I4, I5, I6, I7, I8, I9, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                DataResult<I6> i6r = i6s.read(ops, input);
                DataResult<I7> i7r = i7s.read(ops, input);
                DataResult<I8> i8r = i8s.read(ops, input);
                DataResult<I9> i9r = i9s.read(ops, input);
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r, i6r, i7r, i8r, i9r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow(), i6r.orElseThrow(), i7r.orElseThrow(), i8r.orElseThrow(), i9r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                i5s.write(ops, value, builder);
                i6s.write(ops, value, builder);
                i7s.write(ops, value, builder);
                i8s.write(ops, value, builder);
                return i9s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Ten-field case, the largest fixed arity; records with more fields need the reflective
     * varargs overload.
     */
    public static <I1, I2, I3, I4, I5, I6, I7, I8, I9, I10, R> Serializer<R> create(RecordSerializer<R, I1> i1s, RecordSerializer<R, I2> i2s, RecordSerializer<R, I3> i3s, RecordSerializer<R, I4> i4s, RecordSerializer<R, I5> i5s, RecordSerializer<R, I6> i6s, RecordSerializer<R, I7> i7s, RecordSerializer<R, I8> i8s, RecordSerializer<R, I9> i9s, RecordSerializer<R, I10> i10s, Functions.F10<I1, I2, I3, I4, I5, I6, I7, I8, I9, I10, R> constructor) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                DataResult<I1> i1r = i1s.read(ops, input);
                DataResult<I2> i2r = i2s.read(ops, input);
                DataResult<I3> i3r = i3s.read(ops, input);
                DataResult<I4> i4r = i4s.read(ops, input);
                DataResult<I5> i5r = i5s.read(ops, input);
                DataResult<I6> i6r = i6s.read(ops, input);
                DataResult<I7> i7r = i7s.read(ops, input);
                DataResult<I8> i8r = i8s.read(ops, input);
                DataResult<I9> i9r = i9s.read(ops, input);
                DataResult<I10> i10r = i10s.read(ops, input);
                // Construction happens only after all ten field results pass the combined error
                // check.
                return DataResult.<R>compileErrors(i1r, i2r, i3r, i4r, i5r, i6r, i7r, i8r, i9r, i10r)
                        .orElseGet(() -> new DataResult.Success<>(constructor.apply(i1r.orElseThrow(), i2r.orElseThrow(), i3r.orElseThrow(), i4r.orElseThrow(), i5r.orElseThrow(), i6r.orElseThrow(), i7r.orElseThrow(), i8r.orElseThrow(), i9r.orElseThrow(), i10r.orElseThrow())));
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                i1s.write(ops, value, builder);
                i2s.write(ops, value, builder);
                i3s.write(ops, value, builder);
                i4s.write(ops, value, builder);
                i5s.write(ops, value, builder);
                i6s.write(ops, value, builder);
                i7s.write(ops, value, builder);
                i8s.write(ops, value, builder);
                i9s.write(ops, value, builder);
                return i10s.write(ops, value, builder);
            }
        }.codec();
    }

    /**
     * Builds objects by calling constructor reflectively with the field values in the order the
     * serializers are listed. Their number and types must match the constructor's parameters.
     * Unlike the fixed-arity overloads, reading stops at the first failing field.
     */
    @SafeVarargs
    public static <R> Serializer<R> create(Constructor<R> constructor, RecordSerializer<R, ?>... serializers) {
        return new MapSerializer<R>() {
            @Override
            public <T> DataResult<R> read(Operator<T> ops, MapLike<T> input) {
                // Collects field values in serializer order so they line up positionally with the
                // constructor's parameters.
                List<Object> objects = new ArrayList<>();
                for (RecordSerializer<R, ?> serializer : serializers) {
                    DataResult<?> l = serializer.read(ops, input);
                    // Stops at the first failing field, so later fields are not read and only this
                    // one error is reported.
                    if (l.isError()) {
                        // Rebuilds the error with the field's message supplier and an empty
                        // partial value. The cast is valid because isError was just checked.
                        return new DataResult.Error<>(((DataResult.Error<?>) l).messageSupplier(), Optional.empty());
                    }
                    // Reached only for successful reads, so orElseThrow here yields the field
                    // value, which may still be null.
                    objects.add(l.orElseThrow());
                }
                try {
                    // The list becomes the argument array; a field that was read successfully as
                    // null is passed on as null.
                    return new DataResult.Success<>(constructor.newInstance(objects.toArray(Object[]::new)));
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    // Any of the three reflective failures becomes an error result. For
                    // InvocationTargetException the message comes from the exception the
                    // constructor itself threw, not from the wrapper; the message is built lazily
                    // through the supplier.
                    return DataResult.error(() -> (e instanceof InvocationTargetException target ? target.getCause() : e).getMessage());
                }
            }

            @Override
            public <T> MapBuilder<T> write(Operator<T> ops, R value, MapBuilder<T> builder) {
                // Every field writes into the same builder in listed order; the builder passed in
                // is returned rather than any call's return value.
                for (RecordSerializer<R, ?> serializer : serializers) serializer.write(ops, value, builder);
                return builder;
            }
        }.codec();
    }

}
