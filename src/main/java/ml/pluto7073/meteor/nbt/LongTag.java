/*
 * Immutable NBT tag holding one long, boxed as a Long for NumericTag.
 */
package ml.pluto7073.meteor.nbt;

public record LongTag(long value) implements NumericTag {

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

}
