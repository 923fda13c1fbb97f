/*
 * Checks a serializer that chooses another serializer by a type key. On write, a function maps the
 * value to a key, "person" or "str", the chosen serializer writes the value, and the key is stored
 * under "type". On read, "type" is read with STRING and a second function maps it back to a
 * serializer. The same serializer is run through both the JSON and NBT operators.
 */
package ml.pluto7073.meteor;

import static ml.pluto7073.meteor.TestSerializers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.nbt.CompoundTag;
import ml.pluto7073.meteor.nbt.StringTag;
import ml.pluto7073.meteor.nbt.Tag;
import ml.pluto7073.meteor.operators.JsonOperator;
import ml.pluto7073.meteor.operators.NbtOperator;
import ml.pluto7073.meteor.serializers.KeyDispatchSerializer;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

class KeyDispatchSerializerTest {

    /**
     * The first function maps a key to a serializer for reading, and the second maps a value to a
     * key for writing. Unmatched inputs give error results whose messages reach the caller
     * unchanged.
     */
    private static final Serializer<Object> DISPATCH = new KeyDispatchSerializer<String, Object>("type", STRING,
            key -> switch (key) {
                case "person" -> DataResult.success(PERSON);
                case "str" -> DataResult.success(STRING);
                default -> DataResult.error(() -> "Unknown type " + key);
            },
            value -> value instanceof Person ? DataResult.success("person")
                    : value instanceof String ? DataResult.success("str")
                    : DataResult.error(() -> "No type for " + value)).codec();

    private static final Person ANN = new Person("Ann", 30.0, List.of("a"));

    @Test
    void writesTypeKeyAndReadsBackThroughJson() {
        JsonOperator ops = JsonOperator.INSTANCE;
        JsonElement person = DISPATCH.writeStart(ops, ANN).orElseThrow();
        // Person's fields share one object with "type", while a plain string, which is not a map,
        // is stored under "value".
        assertEquals(JsonParser.parseString("{\"name\":\"Ann\",\"age\":30.0,\"tags\":[\"a\"],\"type\":\"person\"}"), person);
        assertEquals(ANN, DISPATCH.read(ops, person).orElseThrow());
        JsonElement text = DISPATCH.writeStart(ops, "hello").orElseThrow();
        assertEquals(JsonParser.parseString("{\"value\":\"hello\",\"type\":\"str\"}"), text);
        assertEquals("hello", DISPATCH.read(ops, text).orElseThrow());
    }

    @Test
    void writesTypeKeyAndReadsBackThroughNbt() {
        NbtOperator ops = NbtOperator.INSTANCE;
        Tag person = DISPATCH.writeStart(ops, ANN).orElseThrow();
        // In NBT, the key is a StringTag inside the CompoundTag.
        assertEquals(StringTag.valueOf("person"), ((CompoundTag) person).get("type"));
        assertEquals(ANN, DISPATCH.read(ops, person).orElseThrow());
        CompoundTag text = (CompoundTag) DISPATCH.writeStart(ops, "hello").orElseThrow();
        assertEquals(StringTag.valueOf("str"), text.get("type"));
        assertEquals(StringTag.valueOf("hello"), text.get("value"));
        assertEquals("hello", DISPATCH.read(ops, text).orElseThrow());
    }

    @Test
    void unknownOrMissingTypeIsAnError() {
        JsonOperator ops = JsonOperator.INSTANCE;
        DataResult<Object> unknown = DISPATCH.read(ops, JsonParser.parseString("{\"type\":\"cat\"}"));
        // The unknown key's message comes straight from the lookup function. A missing "type"
        // gives an error naming the key, and 5 has no key, so writing it fails with the key
        // function's message.
        assertEquals("Unknown type cat", unknown.error().orElseThrow().message());
        assertTrue(DISPATCH.read(ops, JsonParser.parseString("{}")).error().orElseThrow().message().contains("doesn't contain key [type]"));
        assertEquals("No type for 5", DISPATCH.writeStart(ops, 5).error().orElseThrow().message());
    }

}
