/*
 * Single-instance empty tag whose string form is always END.
 */
package ml.pluto7073.meteor.nbt;

/**
 * The empty tag.
 */
public enum EndTag implements Tag {

    INSTANCE;

    @Override
    public String getAsString() {
        return "END";
    }

}
