/*
 * A value holding either a first value of type F or a second of type S; callers test isFirst or
 * isSecond before calling first or second, since the absent side's accessor throws. The factories
 * return anonymous implementations: ofFirst and ofSecond fix the side, supplyIf picks one by a
 * condition, and of decides from which supplier returns non-null. The ifFirst, ifSecond and
 * consume helpers run a consumer only for a side that is present.
 */
package ml.pluto7073.meteor.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface Either<F, S> {

    boolean isFirst();
    boolean isSecond();

    F first();
    S second();

    default void ifFirst(Consumer<F> consumer) {
        if (isFirst()) consumer.accept(first());
    }

    default void ifSecond(Consumer<S> consumer) {
        if (isSecond()) consumer.accept(second());
    }

    /**
     * Chooses by isFirst alone, so when both sides are present (possible through of with
     * ignoreBoth) only ifFirst runs. When neither is present, ifSecond is called but does nothing
     * because isSecond is false.
     */
    default void consume(Consumer<F> ifFirst, Consumer<S> ifSecond) {
        if (isFirst()) {
            ifFirst(ifFirst);
        } else {
            ifSecond(ifSecond);
        }
    }

    /**
     * Only the supplier for the chosen side is invoked, so the other supplier's side effects never
     * happen.
     */
    static <F, S> Either<F, S> supplyIf(Supplier<Boolean> condition, Supplier<F> first, Supplier<S> second) {
        if (condition.get()) {
            return ofFirst(first.get());
        }

        return ofSecond(second.get());
    }

    static <F, S> Either<F, S> ofFirst(F first) {
        return new Either<>() {
            @Override
            public boolean isFirst() {
                return true;
            }

            @Override
            public boolean isSecond() {
                return false;
            }

            @Override
            public F first() {
                return first;
            }

            @Override
            public S second() {
                throw new UnsupportedOperationException();
            }
        };
    }

    static <F, S> Either<F, S> ofSecond(S second) {
        return new Either<>() {
            @Override
            public boolean isFirst() {
                return false;
            }

            @Override
            public boolean isSecond() {
                return true;
            }

            @Override
            public F first() {
                throw new UnsupportedOperationException();
            }

            @Override
            public S second() {
                return second;
            }
        };
    }

    /**
     * Both suppliers are invoked eagerly, before any check, and a null result marks that side
     * absent. With ignoreBoth true both checks are skipped, so the result may report both sides or
     * neither.
     */
    static <F, S> Either<F, S> of(Supplier<F> first, Supplier<S> second, boolean ignoreBoth) {
        var f = first.get();
        var s = second.get();

        if (f != null && s != null && !ignoreBoth) {
            throw new IllegalArgumentException("Either can only be either, not both");
        }

        if (f == null && s == null && !ignoreBoth) {
            throw new IllegalArgumentException("Either must have a value");
        }

        return new Either<>() {
            @Override
            public boolean isFirst() {
                return f != null;
            }

            @Override
            public boolean isSecond() {
                return s != null;
            }

            @Override
            public F first() {
                if (f == null) {
                    throw new UnsupportedOperationException();
                }
                return f;
            }

            @Override
            public S second() {
                if (s == null) {
                    throw new UnsupportedOperationException();
                }
                return s;
            }
        };
    }

}
