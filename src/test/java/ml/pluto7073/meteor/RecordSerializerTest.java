/*
 * Checks the two forms of RecordSerializer.create. One takes a reflected constructor first and the
 * field serializers after it. The other takes the field serializers first and a constructor
 * reference last. It also checks how a field's orElse default fills a missing value on read and a
 * null value on write.
 */
package ml.pluto7073.meteor;

import static ml.pluto7073.meteor.TestSerializers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.operators.JsonOperator;
import ml.pluto7073.meteor.serializers.RecordSerializer;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;

class RecordSerializerTest {

    private static final JsonOperator OPS = JsonOperator.INSTANCE;

    record Pet(String name, Double age) {}

    /**
     * The compact constructor throws on an empty name, which shows that an exception from the
     * constructor comes back as an error result.
     */
    public record Named(String name) {
        public Named {
            if (name.isEmpty()) throw new IllegalArgumentException("empty name");
        }
    }

    @Test
    void reflectiveCreateReadsAndWrites() throws NoSuchMethodException {
        // The field serializers are listed in the order of the constructor's parameters: String,
        // Double, List.
        Serializer<Person> serializer = RecordSerializer.create(
                Person.class.getConstructor(String.class, Double.class, List.class),
                field("name", STRING).getter(Person::name),
                field("age", NUMBER).getter(Person::age),
                field("tags", STRINGS).getter(Person::tags));
        Person ann = new Person("Ann", 30.0, List.of("a"));
        assertEquals(ann, serializer.read(OPS, serializer.writeStart(OPS, ann).orElseThrow()).orElseThrow());
        DataResult<Person> missing = serializer.read(OPS, JsonParser.parseString("{\"name\":\"Ann\"}"));
        // The field serializer's message comes back unchanged, with nothing added around it.
        assertEquals("Missing field age", missing.error().orElseThrow().message());
        Serializer<Named> named = RecordSerializer.create(Named.class.getConstructor(String.class), field("name", STRING).getter(Named::name));
        // The empty name reaches the constructor, and its IllegalArgumentException comes back as
        // an error carrying "empty name" instead of being thrown.
        assertEquals("empty name", named.read(OPS, JsonParser.parseString("{\"name\":\"\"}")).error().orElseThrow().message());
    }

    @Test
    void orElseGivesDefaultForMissingOrNullField() {
        Serializer<Pet> serializer = RecordSerializer.create(
                field("name", STRING).getter(Pet::name),
                field("age", NUMBER).getter(Pet::age).orElse(7.0),
                Pet::new);
        // A missing age reads as the default 7.0, while a present 3 reads as 3.0.
        assertEquals(new Pet("Bob", 7.0), serializer.read(OPS, JsonParser.parseString("{\"name\":\"Bob\"}")).orElseThrow());
        assertEquals(new Pet("Bob", 3.0), serializer.read(OPS, JsonParser.parseString("{\"name\":\"Bob\",\"age\":3}")).orElseThrow());
        // A null age is written as the default 7.0.
        assertEquals(JsonParser.parseString("{\"name\":\"Bob\",\"age\":7.0}"), serializer.writeStart(OPS, new Pet("Bob", null)).orElseThrow());
        // Only age has a default, so a missing name still fails.
        assertTrue(serializer.read(OPS, JsonParser.parseString("{\"age\":3}")).isError());
    }

}
