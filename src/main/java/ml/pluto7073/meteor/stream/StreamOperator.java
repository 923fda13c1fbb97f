package ml.pluto7073.meteor.stream;

/**
 * Reads and writes the primitives that {@link StreamSerializer} needs on the caller's own stream type.
 */
public interface StreamOperator<B> {

    int readInt(B stream);
    void writeInt(B stream, int value);

    boolean readBoolean(B stream);
    void writeBoolean(B stream, boolean value);

}
