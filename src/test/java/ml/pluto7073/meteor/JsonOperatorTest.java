/*
 * Checks the JSON operator with the shared test serializers: a Person is written to a JSON object
 * and read back. It also checks the error messages that reads, merges and getters give for the
 * wrong kind of element. Errors come back as DataResult errors rather than exceptions.
 */
package ml.pluto7073.meteor;

import static ml.pluto7073.meteor.TestSerializers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.operators.JsonOperator;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Pair;

class JsonOperatorTest {

    private static final JsonOperator OPS = JsonOperator.INSTANCE;

    /**
     * This throws when the result has no error, so each use also asserts that the call failed.
     */
    private static String message(DataResult<?> result) {
        return result.error().orElseThrow().message();
    }

    @Test
    void recordWritesToJsonAndReadsBack() {
        Person ann = new Person("Ann", 30.0, List.of("a", "b"));
        JsonElement json = PERSON.writeStart(OPS, ann).orElseThrow();
        // The age 30 appears as 30.0 because NUMBER writes it with createDouble.
        assertEquals(JsonParser.parseString("{\"name\":\"Ann\",\"age\":30.0,\"tags\":[\"a\",\"b\"]}"), json);
        assertEquals(ann, PERSON.read(OPS, json).orElseThrow());
    }

    @Test
    void wrongInputGivesErrorResult() {
        // The missing-field message comes from the field serializer, and the wrong-kind message
        // from getNumber. An array input fails before any field is read.
        DataResult<Person> missing = PERSON.read(OPS, JsonParser.parseString("{\"name\":\"Ann\",\"tags\":[]}"));
        assertTrue(message(missing).contains("Missing field age"));
        DataResult<Person> wrongKind = PERSON.read(OPS, JsonParser.parseString("{\"name\":\"Ann\",\"age\":\"old\",\"tags\":[]}"));
        assertTrue(message(wrongKind).contains("Not a number"));
        assertTrue(message(PERSON.read(OPS, new JsonArray())).contains("Not a JsonObject"));
    }

    @Test
    void mergeRefusesWrongKinds() {
        JsonElement text = OPS.createString("x");
        // Merging onto a non-array prefix fails, both for one element and for a list of elements.
        assertTrue(message(OPS.mergeToList(text, text)).contains("not a list"));
        assertTrue(message(OPS.mergeToList(text, List.of(text))).contains("not a list"));
        assertTrue(message(OPS.mergeToMap(text, text, text)).contains("non-map"));
        // Even on an empty prefix, a numeric key is refused, because keys must be strings.
        assertTrue(message(OPS.mergeToMap(OPS.empty(), OPS.createNumeric(1), text)).contains("key is not a string"));
        // Merging onto empty starts a new array, so two merges of "x" give ["x","x"].
        assertEquals(JsonParser.parseString("[\"x\",\"x\"]"), OPS.mergeToList(OPS.mergeToList(OPS.empty(), text).orElseThrow(), text).orElseThrow());
    }

    @Test
    void gettersRefuseWrongKinds() {
        JsonElement number = OPS.createNumeric(1);
        JsonElement text = OPS.createString("x");
        assertTrue(message(OPS.getList(number)).contains("Not a JsonArray"));
        assertTrue(message(OPS.getMapValues(number)).contains("Not a JsonObject"));
        assertTrue(message(OPS.getString(number)).contains("Not a string"));
        assertTrue(message(OPS.getNumber(text)).contains("Not a number"));
        assertTrue(message(OPS.getBoolean(number)).contains("Not a boolean"));
        assertTrue(OPS.getBoolean(OPS.createBoolean(true)).orElseThrow());
        // fromKey reports a missing key and a non-object input with different messages. A present
        // key's value is read through the given serializer.
        assertTrue(message(OPS.fromKey(JsonParser.parseString("{}"), "a", STRING)).contains("does not contain key: a"));
        assertTrue(message(OPS.fromKey(text, "a", STRING)).contains("Not a JsonObject"));
        assertEquals("b", OPS.fromKey(JsonParser.parseString("{\"a\":\"b\"}"), "a", STRING).orElseThrow());
    }

    @Test
    void getMapTurnsRepeatedKeyIntoError() {
        // This override yields the same key twice whatever map it is given, and getMap turns the
        // repeated key into an error result rather than throwing.
        JsonOperator repeating = new JsonOperator() {
            @Override
            public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement map) {
                JsonPrimitive key = new JsonPrimitive("k");
                return DataResult.success(Stream.of(new Pair<>(key, key), new Pair<>(key, key)));
            }
        };
        assertTrue(message(repeating.getMap(OPS.empty())).contains("Error while building map"));
    }

}
