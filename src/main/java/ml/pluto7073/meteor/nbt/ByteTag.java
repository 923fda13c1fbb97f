/*
 * Immutable NBT tag holding one byte, given out boxed by getAsNumber or as a primitive by
 * getAsByte.
 */
package ml.pluto7073.meteor.nbt;

public record ByteTag(byte value) implements NumericTag {

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    public byte getAsByte() {
        return value;
    }

}
