/*
 * Immutable NBT tag holding a string. getAsString and toString both return the raw value, so it
 * prints unquoted inside a compound's string form.
 */
package ml.pluto7073.meteor.nbt;

public record StringTag(String value) implements Tag {

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

}
