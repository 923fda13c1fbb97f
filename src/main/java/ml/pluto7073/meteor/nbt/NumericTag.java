/*
 * Tag backed by a number; its string form defaults to that number's toString.
 */
package ml.pluto7073.meteor.nbt;

public interface NumericTag extends Tag {

    Number getAsNumber();

    @Override
    default String getAsString() {
        return getAsNumber().toString();
    }

}
