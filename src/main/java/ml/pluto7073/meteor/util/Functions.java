/*
 * Declares functional interfaces for three to ten arguments, F3 through F10, each with one apply
 * method that takes its arguments in type-parameter order and returns the last type parameter R.
 */
package ml.pluto7073.meteor.util;

public final class Functions {

    /**
     * With a single abstract method, each interface can be implemented by a lambda or method
     * reference of matching arity.
     */
    public interface F3<T, U, G, R> {
        R apply(T t, U u, G g);
    }

    public interface F4<T, U, G, A, R> {
        R apply(T t, U u, G g, A a);
    }

    public interface F5<T, U, G, A, B, R> {
        R apply(T t, U u, G g, A a, B b);
    }

    public interface F6<T, U, G, A, B, C, R> {
        R apply(T t, U u, G g, A a, B b, C c);
    }

    public interface F7<T, U, G, A, B, C, D, R> {
        R apply(T t, U u, G g, A a, B b, C c, D d);
    }

    public interface F8<T, U, G, A, B, C, D, E, R> {
        R apply(T t, U u, G g, A a, B b, C c, D d, E e);
    }

    public interface F9<T, U, G, A, B, C, D, E, F, R> {
        R apply(T t, U u, G g, A a, B b, C c, D d, E e, F f);
    }

    public interface F10<T, U, G, A, B, C, D, E, F, H, R> {
        R apply(T t, U u, G g, A a, B b, C c, D d, E e, F f, H h);
    }

}
