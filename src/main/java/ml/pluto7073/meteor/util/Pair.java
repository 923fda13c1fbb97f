package ml.pluto7073.meteor.util;

import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public record Pair<F, S>(F first, S second) {

    /**
     * Collects pairs into a map; a repeated key throws an {@link IllegalStateException}.
     */
    public static <F, S> Collector<Pair<F, S>, ?, Map<F, S>> toMap() {
        return Collectors.toMap(Pair::first, Pair::second);
    }

}
