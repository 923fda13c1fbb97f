/*
 * Functional writer that puts a value V onto a stream B, taking the stream first.
 */
package ml.pluto7073.meteor.stream;

@FunctionalInterface
public interface StreamEncoder<B, V> {

    void encode(B stream, V value);

}
