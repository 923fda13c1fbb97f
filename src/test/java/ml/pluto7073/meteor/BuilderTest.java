/*
 * Checks that the map and list builders from the JSON operator collect entries and then build them
 * onto a given prefix, and that an error added to a builder turns its next build into an error.
 * Each test reuses one builder across several builds, which shows what a build leaves behind for
 * the next one.
 */
package ml.pluto7073.meteor;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.list.ListBuilder;
import ml.pluto7073.meteor.map.MapBuilder;
import ml.pluto7073.meteor.operators.JsonOperator;
import ml.pluto7073.meteor.util.DataResult;

class BuilderTest {

    private static final JsonOperator OPS = JsonOperator.INSTANCE;

    @Test
    void mapBuilderBuildsOntoPrefix() {
        MapBuilder<JsonElement> builder = OPS.mapBuilder();
        builder.add("a", OPS.createNumeric(1)).add("b", DataResult.success(OPS.createString("x")));
        // Built onto an empty prefix, the result holds just the two added entries.
        assertEquals(JsonParser.parseString("{\"a\":1,\"b\":\"x\"}"), builder.build(OPS.empty()).orElseThrow());
        builder.add("c", OPS.createNumeric(2));
        // Only "c" joins the prefix's "z", so "a" and "b" from before the first build are gone: a
        // build starts the builder over.
        assertEquals(JsonParser.parseString("{\"z\":0,\"c\":2}"), builder.build(JsonParser.parseString("{\"z\":0}")).orElseThrow());
    }

    @Test
    void listBuilderBuildsOntoPrefix() {
        ListBuilder<JsonElement> builder = OPS.listBuilder();
        builder.add(OPS.createNumeric(1)).add(DataResult.success(OPS.createNumeric(2)));
        assertEquals(JsonParser.parseString("[1,2]"), builder.build(OPS.empty()).orElseThrow());
        builder.add(OPS.createNumeric(3));
        // The list builder acts the same way: 1 and 2 are dropped, and only 3 follows the prefix's
        // 0.
        assertEquals(JsonParser.parseString("[0,3]"), builder.build(JsonParser.parseString("[0]")).orElseThrow());
    }

    @Test
    void errorsCarryIntoBuildUntilItStartsAfresh() {
        MapBuilder<JsonElement> map = OPS.mapBuilder();
        map.add("a", DataResult.error(() -> "bad value")).add("b", OPS.createNumeric(1));
        // The failed value for "a" makes the whole build an error, even though "b" was fine.
        assertEquals("bad value", map.build(OPS.empty()).error().orElseThrow().message());
        // After the failing build, a fresh add builds cleanly, so the earlier error does not
        // linger.
        assertEquals(JsonParser.parseString("{\"c\":1}"), map.add("c", OPS.createNumeric(1)).build(OPS.empty()).orElseThrow());
        // withErrorsFrom takes the error of an outside result into the builder, so the next build
        // fails with that message.
        map.withErrorsFrom(DataResult.error(() -> "elsewhere"));
        assertEquals("elsewhere", map.build(OPS.empty()).error().orElseThrow().message());

        ListBuilder<JsonElement> list = OPS.listBuilder();
        list.add(DataResult.error(() -> "bad element"));
        assertEquals("bad element", list.build(OPS.empty()).error().orElseThrow().message());
        assertEquals(JsonParser.parseString("[1]"), list.add(OPS.createNumeric(1)).build(OPS.empty()).orElseThrow());
    }

}
