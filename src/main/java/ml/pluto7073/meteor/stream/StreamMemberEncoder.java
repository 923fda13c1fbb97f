package ml.pluto7073.meteor.stream;

/**
 * Encodes a value with the value first, so that a type's own instance method, such as {@code Point::write}, is one.
 */
@FunctionalInterface
public interface StreamMemberEncoder<B, V> {

    void encode(V value, B stream);

}
