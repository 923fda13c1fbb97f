/*
 * Functional reader that produces a value of type V from a stream B.
 */
package ml.pluto7073.meteor.stream;

@FunctionalInterface
public interface StreamDecoder<B, V> {

    V decode(B stream);

}
