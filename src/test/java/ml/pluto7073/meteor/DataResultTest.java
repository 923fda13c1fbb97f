/*
 * Checks how DataResult carries failures. A bare error has no value, and a partial error keeps
 * one. Both pass through map, flatMap, apply2 and mapOrElse, and compileErrors joins error
 * messages with "; ". The throwing accessors and the callbacks are checked against whichever side
 * is present, and Either is checked to hold exactly one side.
 */
package ml.pluto7073.meteor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Either;

class DataResultTest {

    /**
     * BARE has only a message, while PARTIAL has a message and the partial value 2.
     */
    private static final DataResult<Integer> BARE = DataResult.error(() -> "bare");
    private static final DataResult<Integer> PARTIAL = DataResult.error(() -> "partial", 2);

    @Test
    void mapAndFlatMapKeepErrorsAndPartials() {
        assertEquals(Optional.of(3), DataResult.success(2).map(i -> i + 1).result());
        assertEquals(Optional.empty(), BARE.map(i -> i + 1).result());
        // Mapping a partial runs the function on its value (2 becomes 3) and keeps the message.
        DataResult<Integer> mapped = PARTIAL.map(i -> i + 1);
        assertEquals(Optional.of(3), mapped.result());
        assertEquals("partial", mapped.error().orElseThrow().message());

        assertEquals("bare", BARE.flatMap(DataResult::success).error().orElseThrow().message());
        // flatMap still runs on a partial (2 * 5 = 10), but the result stays an error.
        DataResult<Integer> onSuccess = PARTIAL.flatMap(i -> DataResult.success(i * 5));
        assertEquals(Optional.of(10), onSuccess.result());
        assertTrue(onSuccess.isError());
        // When both the partial and the function's result fail, the messages join in order with ";
        // ".
        assertEquals("partial; second", PARTIAL.flatMap(i -> DataResult.error(() -> "second")).error().orElseThrow().message());
    }

    @Test
    void apply2AndMapOrElse() {
        assertEquals(5, DataResult.success(2).apply2(Integer::sum, DataResult.success(3)).orElseThrow());
        assertTrue(DataResult.success(2).apply2(Integer::sum, BARE).isError());
        assertEquals("ok 2", DataResult.success(2).mapOrElse(i -> "ok " + i, e -> "fallback").orElseThrow());
        assertEquals("fallback bare", BARE.mapOrElse(i -> "ok " + i, e -> "fallback " + e.message()).orElseThrow());
    }

    @Test
    void compileErrorsJoinsMessages() {
        // When every result succeeds, there is no combined result at all.
        assertEquals(Optional.empty(), DataResult.compileErrors(DataResult.success(1), DataResult.success(2)));
        // Successes are skipped, and only the two errors' messages are joined, in argument order.
        String message = DataResult.compileErrors(BARE, DataResult.success(1), PARTIAL).orElseThrow().error().orElseThrow().message();
        assertEquals("bare; partial", message);
    }

    @Test
    void throwingAccessors() {
        assertEquals(1, DataResult.success(1).orElseThrow());
        assertEquals(1, DataResult.success(1).partialOrThrow());
        assertEquals("bare", assertThrows(IllegalStateException.class, BARE::orElseThrow).getMessage());
        // orElseThrow refuses a partial even though it holds a value, while partialOrThrow returns
        // that value.
        assertThrows(IllegalStateException.class, PARTIAL::orElseThrow);
        assertEquals(2, PARTIAL.partialOrThrow());
        // The supplied factory decides which exception is thrown.
        assertThrows(IllegalArgumentException.class, () -> BARE.partialOrThrow(IllegalArgumentException::new));
        List<Object> seen = new ArrayList<>();
        BARE.ifSuccess(seen::add).ifError(seen::add);
        DataResult.success(1).ifSuccess(seen::add).ifError(seen::add);
        // Each callback fires only on its own side: ifError is handed something equal to BARE, and
        // ifSuccess gets the value. Both return the result, so they chain.
        assertEquals(List.of(BARE, 1), seen);
    }

    @Test
    void eitherHoldsExactlyOneSide() {
        // Giving both sides, or neither side, is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Either.of(() -> 1, () -> "a", false));
        assertThrows(IllegalArgumentException.class, () -> Either.of(() -> null, () -> null, false));
        // A null first supplier and a non-null second supplier give an Either holding the second
        // side.
        Either<Integer, String> right = Either.of(() -> null, () -> "a", false);
        List<Object> seen = new ArrayList<>();
        right.consume(seen::add, seen::add);
        assertEquals(List.of("a"), seen);
        assertThrows(UnsupportedOperationException.class, right::first);
        // supplyIf takes the first supplier when the condition is true.
        assertEquals(1, Either.supplyIf(() -> true, () -> 1, () -> "a").first());
        assertThrows(UnsupportedOperationException.class, Either.ofFirst(1)::second);
    }

}
