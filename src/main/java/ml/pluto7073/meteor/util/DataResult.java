/*
 * A result type that holds either a success value or an error carrying a message and an optional
 * partial value. Success and Error are the only two cases, and each gives its own version of every
 * operation. Callers chain map, flatMap and apply2, where errors carry partial values forward and
 * flatMap joins their messages. A chain ends with orElseThrow or partialOrThrow. Messages are
 * Suppliers, so their text is built only when it is read.
 */
package ml.pluto7073.meteor.util;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<T> permits DataResult.Success, DataResult.Error {

    /**
     * Joins the messages of every error among the arguments with "; " in argument order and skips
     * successes, so errors "a" and "b" around a success give "a; b". Returns empty when no
     * argument is an error, including when there are no arguments. Each supplier is called here,
     * at once, rather than when the combined message is read.
     */
    static <T> Optional<DataResult<T>> compileErrors(DataResult<?>... results) {
        StringBuilder message = new StringBuilder();
        for (DataResult<?> result : results) {
            if (result.isError()) {
                message.append(message.isEmpty() ? "" : "; ").append(((Error<?>) result).messageSupplier.get());
            }
        }

        if (message.isEmpty()) return Optional.empty();

        return Optional.of(error(message::toString));
    }

    Optional<T> result();
    Optional<Error<T>> error();

    <E extends Throwable> T orElseThrow(Function<String, E> exception) throws E;
    <E extends Throwable> T partialOrThrow(Function<String, E> exception) throws E;
    /**
     * These overloads wrap the error message in an IllegalStateException.
     */
    default T orElseThrow() {
        return orElseThrow(IllegalStateException::new);
    }

    default T partialOrThrow() {
        return partialOrThrow(IllegalStateException::new);
    }

    DataResult<T> ifSuccess(Consumer<? super T> ifSuccess);
    DataResult<T> ifError(Consumer<? super Error<T>> ifError);

    <R> DataResult<R> map(Function<? super T, ? extends R> function);
    <R> DataResult<R> mapOrElse(Function<? super T, ? extends R> success, Function<? super Error<T>, ? extends R> error);
    <S> DataResult<S> flatMap(Function<? super T, ? extends DataResult<S>> mapper);

    boolean isSuccess();
    default boolean isError() {
        return !isSuccess();
    }

    /**
     * Combines two results through flatMap and then map, so the mapper gets both values only when
     * both succeed. If this is an error without a partial, other is never looked at. If this is an
     * error with a partial, the outcome stays an error, and an error in other adds its message
     * after this one.
     */
    default <S, T2> DataResult<S> apply2(BiFunction<T, T2, S> mapper, DataResult<T2> other) {
        return flatMap(t -> other.map(t2 -> mapper.apply(t, t2)));
    }

    static <T> DataResult<T> success(T value) {
        return new Success<>(value);
    }

    static <T> DataResult<T> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    /**
     * Optional.of throws NullPointerException when partial is null.
     */
    static <T> DataResult<T> error(Supplier<String> message, T partial) {
        return new Error<>(message, Optional.of(partial));
    }

    record Success<T>(T value) implements DataResult<T> {

        @Override
        public Optional<T> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<T>> error() {
            return Optional.empty();
        }

        @Override
        public <E extends Throwable> T orElseThrow(Function<String, E> exception) {
            return value;
        }

        @Override
        public <E extends Throwable> T partialOrThrow(Function<String, E> exception) {
            return value;
        }

        @Override
        public DataResult<T> ifSuccess(Consumer<? super T> ifSuccess) {
            ifSuccess.accept(value);
            return this;
        }

        @Override
        public DataResult<T> ifError(Consumer<? super Error<T>> ifError) {
            return this;
        }

        @Override
        public <R> DataResult<R> map(Function<? super T, ? extends R> function) {
            return new Success<>(function.apply(this.value));
        }

        @Override
        public <R> DataResult<R> mapOrElse(Function<? super T, ? extends R> success, Function<? super Error<T>, ? extends R> error) {
            // Only the success function runs here. Error's version below wraps the error
            // function's output in a Success, so mapOrElse always returns a success.
            return success(success.apply(this.value));
        }

        @Override
        public <S> DataResult<S> flatMap(Function<? super T, ? extends DataResult<S>> mapper) {
            // The mapper's result is returned as it is, so its success or error state passes
            // straight through.
            return mapper.apply(this.value);
        }

        @Override
        public boolean isSuccess() {
            return true;
        }
    }

    /**
     * result() returns the partial, so a present result() does not mean success. Callers must
     * check isSuccess or isError.
     */
    record Error<T>(Supplier<String> messageSupplier, Optional<T> partial) implements DataResult<T> {

        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<T> result() {
            return partial;
        }

        @Override
        public Optional<Error<T>> error() {
            return Optional.of(this);
        }

        @Override
        public <E extends Throwable> T orElseThrow(Function<String, E> exception) throws E {
            // Throws even when a partial exists. partialOrThrow is the method that returns the
            // partial.
            throw exception.apply(message());
        }

        @Override
        public <E extends Throwable> T partialOrThrow(Function<String, E> exception) throws E {
            if (partial.isPresent())
                return partial.get();
            throw exception.apply(message());
        }

        @Override
        public DataResult<T> ifSuccess(Consumer<? super T> ifSuccess) {
            return this;
        }

        @Override
        public DataResult<T> ifError(Consumer<? super Error<T>> ifError) {
            ifError.accept(this);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> DataResult<R> map(Function<? super T, ? extends R> function) {
            // With no partial there is no T value to convert, so the same instance is returned
            // under the new type parameter. The unchecked cast relies on this.
            if (partial.isEmpty()) return (DataResult<R>) this;
            return new Error<>(messageSupplier, partial.map(function));
        }

        @Override
        public <R> DataResult<R> mapOrElse(Function<? super T, ? extends R> success, Function<? super Error<T>, ? extends R> error) {
            return DataResult.success(error.apply(this));
        }

        @Override
        public <S> DataResult<S> flatMap(Function<? super T, ? extends DataResult<S>> mapper) {
            // Never returns a success. The mapper runs only on a present partial. A successful
            // outcome becomes this error's new partial. An error outcome keeps its own partial and
            // lazily joins the messages as "first; second". For example, error "x" with partial 1,
            // whose mapper gives error "y" with partial 2, becomes error "x; y" with partial 2.
            return partial.map(val -> {
                DataResult<S> second = mapper.apply(val);
                if (second.isSuccess()) {
                    return new Error<>(messageSupplier, second.result());
                }

                return new Error<>(() -> messageSupplier.get() + "; " +
                        ((Error<S>) second).messageSupplier.get(), second.result());
            }).orElseGet(() -> new Error<>(messageSupplier, Optional.empty()));
        }

        @Override
        public boolean isSuccess() {
            return false;
        }
    }

}
