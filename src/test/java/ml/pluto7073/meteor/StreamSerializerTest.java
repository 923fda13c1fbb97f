/*
 * Checks StreamSerializer over ByteBuffer. The test supplies a StreamOperator for ints and
 * booleans, builds INT and BOOL from it, and composes them into records, size-limited collections
 * and maps, Either, key dispatch, a constant unit value, two-way mapping and member-method
 * serializers. Most cases encode into a 256-byte buffer, flip it and decode it again.
 */
package ml.pluto7073.meteor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.stream.StreamOperator;
import ml.pluto7073.meteor.stream.StreamSerializer;
import ml.pluto7073.meteor.util.Either;

class StreamSerializerTest {

    /** The caller's operator for its own stream type. */
    private static final StreamOperator<ByteBuffer> OPERATOR = new StreamOperator<>() {
        @Override
        public int readInt(ByteBuffer stream) {
            return stream.getInt();
        }

        @Override
        public void writeInt(ByteBuffer stream, int value) {
            stream.putInt(value);
        }

        @Override
        public boolean readBoolean(ByteBuffer stream) {
            return stream.get() != 0;
        }

        @Override
        public void writeBoolean(ByteBuffer stream, boolean value) {
            stream.put((byte) (value ? 1 : 0));
        }
    };

    /**
     * of takes a writer with the stream first and a reader of the stream.
     */
    private static final StreamSerializer<ByteBuffer, Integer> INT = StreamSerializer.of(OPERATOR::writeInt, OPERATOR::readInt);
    private static final StreamSerializer<ByteBuffer, Boolean> BOOL = StreamSerializer.of(OPERATOR::writeBoolean, OPERATOR::readBoolean);

    record Sample(int id, boolean on, List<Integer> values) {}

    /**
     * write puts x and then y, and read takes them back in the same order. The instance method
     * write has the value-first shape of StreamMemberEncoder.
     */
    record Point(int x, int y) {
        void write(ByteBuffer stream) {
            stream.putInt(x).putInt(y);
        }

        static Point read(ByteBuffer stream) {
            return new Point(stream.getInt(), stream.getInt());
        }
    }

    /**
     * flip sets the limit to the written length and the position to 0, so decode reads exactly
     * what was encoded.
     */
    private static <V> V roundTrip(StreamSerializer<ByteBuffer, V> serializer, V value) {
        ByteBuffer buffer = ByteBuffer.allocate(256);
        serializer.encode(buffer, value);
        return serializer.decode(buffer.flip());
    }

    @Test
    void compositeRecordRoundTrips() {
        // composite takes serializer and getter pairs in the order of the constructor's
        // parameters, with the constructor last.
        StreamSerializer<ByteBuffer, Sample> serializer = StreamSerializer.composite(
                INT, Sample::id, BOOL, Sample::on, INT.collection(ArrayList::new, OPERATOR), Sample::values, Sample::new);
        Sample sample = new Sample(42, true, List.of(1, 2, 3));
        assertEquals(sample, roundTrip(serializer, sample));
    }

    @Test
    void collectionAndMapRefuseSizesOverMax() {
        // With a maximum of 2, encoding three elements throws. Decoding three elements written
        // without a limit throws too, so the limit is checked in both directions.
        StreamSerializer<ByteBuffer, List<Integer>> list = INT.collection(ArrayList::new, 2, OPERATOR);
        assertThrows(IllegalArgumentException.class, () -> list.encode(ByteBuffer.allocate(64), List.of(1, 2, 3)));
        ByteBuffer three = ByteBuffer.allocate(64);
        INT.collection(ArrayList::new, OPERATOR).encode(three, new ArrayList<>(List.of(1, 2, 3)));
        assertThrows(IllegalArgumentException.class, () -> list.decode(three.flip()));

        // The last argument, 1, is the maximum number of entries: one entry round-trips, and two
        // are refused on both encode and decode.
        StreamSerializer<ByteBuffer, Map<Integer, Boolean>> map = StreamSerializer.simpleMap(HashMap::new, INT, BOOL, OPERATOR, 1);
        assertEquals(Map.of(7, true), roundTrip(map, Map.of(7, true)));
        assertThrows(IllegalArgumentException.class, () -> map.encode(ByteBuffer.allocate(64), Map.of(1, true, 2, false)));
        ByteBuffer two = ByteBuffer.allocate(64);
        StreamSerializer.simpleMap(HashMap::new, INT, BOOL, OPERATOR).encode(two, new HashMap<>(Map.of(1, true, 2, false)));
        assertThrows(IllegalArgumentException.class, () -> map.decode(two.flip()));
    }

    @Test
    void eitherWritesAndReadsEachSide() {
        StreamSerializer<ByteBuffer, Either<Integer, Boolean>> either = StreamSerializer.either(INT, BOOL, OPERATOR);
        Either<Integer, Boolean> first = roundTrip(either, Either.ofFirst(5));
        assertTrue(first.isFirst());
        assertEquals(5, first.first());
        Either<Integer, Boolean> second = roundTrip(either, Either.ofSecond(true));
        assertTrue(second.isSecond());
        assertTrue(second.second());
    }

    @Test
    void dispatchChoosesSerializerByKeyWrittenFirst() {
        // BOOL writes the key first, true for an Integer, and the function then picks INT or BOOL
        // for that key, each mapped to and from Object.
        StreamSerializer<ByteBuffer, Object> dispatch = BOOL.dispatch(value -> value instanceof Integer,
                isInt -> isInt ? INT.map(i -> (Object) i, o -> (Integer) o) : BOOL.map(b -> (Object) b, o -> (Boolean) o));
        ByteBuffer buffer = ByteBuffer.allocate(16);
        dispatch.encode(buffer, 9);
        // The byte at 0 is 1, which is the key true, written before the int 9.
        assertEquals(1, buffer.get(0));
        assertEquals(9, dispatch.decode(buffer.flip()));
        assertEquals(false, roundTrip(dispatch, false));
    }

    @Test
    void unitDecodesItsValueAndRefusesAnother() {
        StreamSerializer<ByteBuffer, String> unit = StreamSerializer.unit("only");
        ByteBuffer buffer = ByteBuffer.allocate(4);
        unit.encode(buffer, "only");
        // unit writes nothing, so the position stays 0, and decode returns "only" without reading.
        // Encoding any other value throws with the message shown.
        assertEquals(0, buffer.position());
        assertEquals("only", unit.decode(buffer));
        assertEquals("Can't encode 'other', expected only",
                assertThrows(IllegalStateException.class, () -> unit.encode(buffer, "other")).getMessage());
    }

    @Test
    void mapAndApplyConvertBothWays() {
        // apply hands INT to the function. Here map turns the decoded int into a String and parses
        // the String back on encode, so "12" is written as the int 12.
        StreamSerializer<ByteBuffer, String> text = INT.apply(s -> s.map(String::valueOf, Integer::parseInt));
        ByteBuffer buffer = ByteBuffer.allocate(4);
        text.encode(buffer, "12");
        assertEquals(12, buffer.getInt(0));
        assertEquals("12", text.decode(buffer.flip()));
    }

    @Test
    void ofMemberTakesMethodReference() {
        // ofMember takes the instance method write as a value-first encoder and the static read as
        // the decoder.
        StreamSerializer<ByteBuffer, Point> point = StreamSerializer.ofMember(Point::write, Point::read);
        assertEquals(new Point(3, 4), roundTrip(point, new Point(3, 4)));
    }

}
