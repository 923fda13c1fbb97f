/*
 * Checks the NBT operator: a Person is written to a CompoundTag and read back. Merges are checked
 * onto EndTag, used as the empty value, and onto an existing tag, and they leave the input tag
 * unchanged. Booleans go through ByteTag, and the error messages for wrong kinds of tag are
 * checked.
 */
package ml.pluto7073.meteor;

import static ml.pluto7073.meteor.TestSerializers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.nbt.ByteTag;
import ml.pluto7073.meteor.nbt.CompoundTag;
import ml.pluto7073.meteor.nbt.DoubleTag;
import ml.pluto7073.meteor.nbt.EndTag;
import ml.pluto7073.meteor.nbt.IntTag;
import ml.pluto7073.meteor.nbt.ListTag;
import ml.pluto7073.meteor.nbt.StringTag;
import ml.pluto7073.meteor.nbt.Tag;
import ml.pluto7073.meteor.operators.NbtOperator;
import ml.pluto7073.meteor.util.DataResult;

class NbtOperatorTest {

    private static final NbtOperator OPS = NbtOperator.INSTANCE;

    private static String message(DataResult<?> result) {
        return result.error().orElseThrow().message();
    }

    @Test
    void recordWritesToNbtAndReadsBack() {
        Person ann = new Person("Ann", 30.0, List.of("a", "b"));
        Tag tag = PERSON.writeStart(OPS, ann).orElseThrow();
        CompoundTag compound = assertInstanceOf(CompoundTag.class, tag);
        assertEquals(StringTag.valueOf("Ann"), compound.get("name"));
        assertEquals(DoubleTag.valueOf(30.0), compound.get("age"));
        // The written list tag compares equal to a java.util.List holding the same StringTags.
        assertEquals(List.of(StringTag.valueOf("a"), StringTag.valueOf("b")), compound.get("tags"));
        assertEquals(ann, PERSON.read(OPS, tag).orElseThrow());
    }

    @Test
    void mergeOntoEmptyAndExisting() {
        Tag one = IntTag.valueOf(1);
        // EndTag.INSTANCE acts as the empty prefix, so this gives a one-element list.
        Tag list = OPS.mergeToList(EndTag.INSTANCE, one).orElseThrow();
        // Merging two more yields three, yet list still holds one, so a merge returns a new tag
        // instead of adding to its input.
        assertEquals(List.of(one, one, one), OPS.mergeToList(list, List.of(one, one)).orElseThrow());
        assertEquals(List.of(one), list);
        Tag map = OPS.mergeToMap(EndTag.INSTANCE, StringTag.valueOf("a"), one).orElseThrow();
        CompoundTag merged = (CompoundTag) OPS.mergeToMap(map, StringTag.valueOf("b"), one).orElseThrow();
        // Keys keep the order in which they were added, a then b, and the first map still has a
        // single entry.
        assertEquals(List.of("a", "b"), List.copyOf(merged.keySet()));
        assertEquals(1, ((CompoundTag) map).size());
    }

    @Test
    void mergeRefusesWrongKinds() {
        Tag text = StringTag.valueOf("x");
        // These messages are worded differently from the JSON operator's, such as "non-list" and
        // "key is not an instance of StringTag".
        assertTrue(message(OPS.mergeToList(text, text)).contains("non-list"));
        assertTrue(message(OPS.mergeToList(text, List.of(text))).contains("non-list"));
        assertTrue(message(OPS.mergeToMap(text, text, text)).contains("non-map"));
        assertTrue(message(OPS.mergeToMap(new CompoundTag(), IntTag.valueOf(1), text)).contains("key is not an instance of StringTag"));
    }

    @Test
    void gettersRefuseWrongKinds() {
        Tag text = StringTag.valueOf("x");
        assertTrue(message(OPS.getList(text)).contains("Not a list"));
        assertTrue(message(OPS.getMapValues(text)).contains("Not a CompoundTag"));
        // A null input gives an error naming null instead of throwing.
        assertEquals("Not a CompoundTag: null", message(OPS.getMap(null)));
        assertTrue(message(OPS.getMap(new ListTag())).contains("Not a CompoundTag"));
        assertTrue(message(OPS.getString(IntTag.valueOf(1))).contains("Not a string"));
        assertTrue(message(OPS.getNumber(text)).contains("Not a number: "));
        assertTrue(message(OPS.getBoolean(IntTag.valueOf(1))).contains("Not a boolean"));
    }

    @Test
    void booleansGoThroughByteTag() {
        // true is stored as a ByteTag of 1, and getBoolean turns it back, while it refuses an
        // IntTag even when that tag holds 1.
        assertEquals(ByteTag.valueOf((byte) 1), OPS.createBoolean(true));
        assertTrue(OPS.getBoolean(OPS.createBoolean(true)).orElseThrow());
        assertFalse(OPS.getBoolean(OPS.createBoolean(false)).orElseThrow());
    }

    @Test
    void fromKeyReadsPresentKeyAndRefusesMissing() {
        CompoundTag tag = new CompoundTag();
        tag.put("a", StringTag.valueOf("b"));
        // A present key is read through STRING. A missing key gives "No key c", and a list input
        // gives "Not a map".
        assertEquals("b", OPS.fromKey(tag, "a", STRING).orElseThrow());
        assertTrue(message(OPS.fromKey(tag, "c", STRING)).contains("No key c"));
        assertTrue(message(OPS.fromKey(new ListTag(), "a", STRING)).contains("Not a map"));
    }

}
