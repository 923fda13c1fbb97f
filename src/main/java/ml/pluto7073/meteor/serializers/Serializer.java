/*
 * Two-way converter between a value of type R and any format T reached through an Operator;
 * writeStart writes using the operator's empty value as the prefix.
 */
package ml.pluto7073.meteor.serializers;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;

public interface Serializer<R> {

    <T> DataResult<R> read(Operator<T> ops, T input);
    <T> DataResult<T> write(Operator<T> ops, R value, T prefix);

    default <T> DataResult<T> writeStart(Operator<T> ops, R value) {
        return write(ops, value, ops.empty());
    }

}
