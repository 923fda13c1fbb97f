/*
 * Immutable NBT tag holding one float, boxed as a Float for NumericTag.
 */
package ml.pluto7073.meteor.nbt;

public record FloatTag(float value) implements NumericTag {

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

}
