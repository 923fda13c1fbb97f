/*
 * Immutable NBT tag holding one int, boxed as an Integer for NumericTag.
 */
package ml.pluto7073.meteor.nbt;

public record IntTag(int value) implements NumericTag {

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

}
