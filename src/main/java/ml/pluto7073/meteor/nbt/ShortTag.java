/*
 * Immutable NBT tag holding one short, boxed as a Short for NumericTag.
 */
package ml.pluto7073.meteor.nbt;

public record ShortTag(short value) implements NumericTag {

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

}
