/*
 * Translates between Gson JSON trees and the generic Operator calls, so serializers can build and
 * read JSON without touching Gson directly. Builders consume a stream and return a fresh
 * JsonObject or JsonArray. Merge methods copy the existing container into a new one and add to it,
 * leaving the input as it was. JsonNull serves as the empty value, and merges accept it as a blank
 * starting container. Readers check an element's shape first and report a mismatch as a DataResult
 * error instead of letting Gson throw.
 */
package ml.pluto7073.meteor.operators;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Pair;

public class JsonOperator implements Operator<JsonElement> {

    public static final JsonOperator INSTANCE = new JsonOperator();

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        // Keys become member names through getAsString, so a key built with createNumeric(5)
        // becomes "5". When two pairs share a name, JsonObject.add keeps the later value.
        map.forEach(pair -> object.add(pair.first().getAsString(), pair.second()));
        return object;
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement val) {
        // The empty check compares by identity with the JsonNull singleton. Any other non-array is
        // rejected, and the error carries the untouched list as its partial value.
        if (!(list instanceof JsonArray) && list != empty())
            return new DataResult.Error<>(() -> ("mergeToList called with not a list: " + list), Optional.of(list));
        JsonArray res = new JsonArray();
        // Elements are copied into a new array, so merging 3 into [1,2] returns a new [1,2,3]
        // while the caller's [1,2] stays unchanged.
        if (list != empty()) res.addAll(list.getAsJsonArray());
        res.add(val);
        return new DataResult.Success<>(res);
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, List<JsonElement> values) {
        if (!(list instanceof JsonArray) && list != empty())
            return new DataResult.Error<>(() -> ("mergeToList called with not a list: " + list), Optional.of(list));
        JsonArray result = new JsonArray();
        if (list != empty()) result.addAll(list.getAsJsonArray());
        // Values are appended in list order after the existing elements; an empty values list just
        // yields a copy of list.
        values.forEach(result::add);
        return new DataResult.Success<>(result);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(map instanceof JsonObject) && map != empty())
            return new DataResult.Error<>(() -> ("mergeToMap called with non-map: " + map), Optional.of(map));
        // Unlike createMap, which stringifies any key, this merge accepts only string primitives,
        // so a numeric key 5 is rejected here.
        if (!(key instanceof JsonPrimitive) || !key.getAsJsonPrimitive().isString())
            return new DataResult.Error<>(() -> ("key is not a string: " + key), Optional.of(map));
        JsonObject res = new JsonObject();
        if (map != empty()) map.getAsJsonObject().entrySet().forEach(entry -> res.add(entry.getKey(), entry.getValue()));
        // The new member is added after the copied ones, so an existing member with the same name
        // is replaced by value.
        res.add(key.getAsString(), value);
        return new DataResult.Success<>(res);
    }

    @Override
    public JsonElement createNumeric(Number i) {
        return new JsonPrimitive(i);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(Boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<Stream<JsonElement>> getList(JsonElement list) {
        if (list instanceof JsonArray) {
            ArrayList<JsonElement> inList = new ArrayList<>();
            // Elements are copied into a separate list, so the returned stream is a snapshot that
            // later changes to the array do not affect.
            for (JsonElement e : list.getAsJsonArray()) {
                inList.add(e);
            }
            return new DataResult.Success<>(inList.stream());
        }
        return new DataResult.Error<>(() -> "Not a JsonArray: " + list, Optional.empty());
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement map) {
        if (map instanceof JsonObject) {
            ArrayList<Pair<JsonElement, JsonElement>> decodedList = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : map.getAsJsonObject().entrySet()) {
                // Member names are wrapped back into string primitives, so the pairs can be passed
                // straight to mergeToMap or getString.
                decodedList.add(new Pair<>(new JsonPrimitive(entry.getKey()), entry.getValue()));
            }
            return new DataResult.Success<>(decodedList.stream());
        }
        return new DataResult.Error<>(() -> "Not a JsonObject: " + map, Optional.empty());
    }

    @Override
    public DataResult<Boolean> getBoolean(JsonElement value) {
        // Only a real boolean primitive passes; the string "true" or the number 1 gives an error
        // rather than being converted.
        if (value instanceof JsonPrimitive && value.getAsJsonPrimitive().isBoolean()) {
            return new DataResult.Success<>(value.getAsBoolean());
        }
        return new DataResult.Error<>(() -> "Not a boolean: " + value, Optional.empty());
    }

    @Override
    public DataResult<String> getString(JsonElement value) {
        if (value instanceof JsonPrimitive && value.getAsJsonPrimitive().isString()) {
            return new DataResult.Success<>(value.getAsString());
        }
        return new DataResult.Error<>(() -> "Not a string: " + value, Optional.empty());
    }

    @Override
    public <R> DataResult<R> fromKey(JsonElement value, String key, Serializer<R> serializer) {
        if (value instanceof JsonObject object) {
            // Gson's has is true for a member explicitly set to JsonNull, so that value still
            // reaches the serializer; only an absent member gives the missing-key error.
            if (object.has(key)) return serializer.read(this, object.get(key));
            return new DataResult.Error<>(() -> "JsonObject does not contain key: " + key, Optional.empty());
        }
        return new DataResult.Error<>(() -> "Not a JsonObject: " + value, Optional.empty());
    }

    @Override
    public DataResult<Number> getNumber(JsonElement value) {
        // A numeric string such as "5" is rejected, because only primitives that hold a number
        // pass this check.
        if (value instanceof JsonPrimitive && value.getAsJsonPrimitive().isNumber()) {
            return new DataResult.Success<>(value.getAsNumber());
        }
        return new DataResult.Error<>(() -> "Not a number: " + value, Optional.empty());
    }

}
