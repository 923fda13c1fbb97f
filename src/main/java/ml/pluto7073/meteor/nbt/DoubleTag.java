/*
 * Immutable NBT tag holding one double, boxed as a Double for NumericTag.
 */
package ml.pluto7073.meteor.nbt;

public record DoubleTag(double value) implements NumericTag {

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

}
