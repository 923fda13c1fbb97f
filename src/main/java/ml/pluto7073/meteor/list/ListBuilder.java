/*
 * Collects elements into a Guava immutable list wrapped in a DataResult, then has the Operator
 * merge that list onto a prefix when built.
 */
package ml.pluto7073.meteor.list;

import com.google.common.collect.ImmutableList;

import ml.pluto7073.meteor.operators.Operator;
import ml.pluto7073.meteor.util.DataResult;

public class ListBuilder<T> {

    private final Operator<T> operator;
    private DataResult<ImmutableList.Builder<T>> builder;

    public ListBuilder(Operator<T> operator) {
        this.operator = operator;
        this.builder = new DataResult.Success<>(ImmutableList.builder());
    }

    public ListBuilder<T> add(T value) {
        builder = builder.map(b -> b.add(value));
        return this;
    }

    public ListBuilder<T> add(DataResult<T> value) {
        // apply2 joins the wrapped value with the stored builder, so the stored result now depends
        // on both.
        builder = builder.apply2(ImmutableList.Builder::add, value);
        return this;
    }

    public DataResult<T> build(T prefix) {
        DataResult<T> res = builder.flatMap(b -> operator.mergeToList(prefix, b.build()));
        // Resetting after the merge lets the instance be reused, and the returned result covers
        // only the adds made before this call.
        builder = new DataResult.Success<>(ImmutableList.builder());
        return res;
    }

}
