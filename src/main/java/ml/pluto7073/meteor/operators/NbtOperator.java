/*
 * Maps the generic Operator calls onto tag classes, so the same serializers that write JSON can
 * write tag trees. EndTag plays the empty role: list and map merges treat it as a blank container,
 * require a ListTag or CompoundTag otherwise, and build a new tag rather than changing the input.
 * Values from createNumeric are stored as doubles, while the typed create methods keep their own
 * tag width. Booleans are stored as a byte of 1 or 0 and read back only from a ByteTag.
 */
package ml.pluto7073.meteor.operators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import ml.pluto7073.meteor.nbt.ByteTag;
import ml.pluto7073.meteor.nbt.CompoundTag;
import ml.pluto7073.meteor.nbt.DoubleTag;
import ml.pluto7073.meteor.nbt.EndTag;
import ml.pluto7073.meteor.nbt.FloatTag;
import ml.pluto7073.meteor.nbt.IntTag;
import ml.pluto7073.meteor.nbt.ListTag;
import ml.pluto7073.meteor.nbt.LongTag;
import ml.pluto7073.meteor.nbt.NumericTag;
import ml.pluto7073.meteor.nbt.ShortTag;
import ml.pluto7073.meteor.nbt.StringTag;
import ml.pluto7073.meteor.nbt.Tag;
import ml.pluto7073.meteor.serializers.Serializer;
import ml.pluto7073.meteor.util.DataResult;
import ml.pluto7073.meteor.util.Pair;

public class NbtOperator implements Operator<Tag> {

    public static final NbtOperator INSTANCE = new NbtOperator();

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(pair -> tag.put(pair.first().getAsString(), pair.second()));
        return tag;
    }
    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag val) {
        // EndTag is matched by identity against the shared instance. Any other non-ListTag gets an
        // error with no partial value, unlike the JSON version, which returns the input.
        if (!(list instanceof ListTag) && list != empty())
            return DataResult.error(() -> "mergeToList() called on a non-list (" + list.getClass() + ")");
        ListTag tag = new ListTag();
        // Existing entries are copied into a new ListTag and the new value is appended after them,
        // so the caller's list is left as it was.
        if (list != empty()) tag.addAll((ListTag) list);
        tag.add(val);
        return DataResult.success(tag);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (!(list instanceof ListTag) && list != empty())
            return DataResult.error(() -> "mergeToList() called on a non-list (" + list.getClass() + ")");
        ListTag tag = new ListTag();
        if (list != empty()) tag.addAll((ListTag) list);
        tag.addAll(values);
        return DataResult.success(tag);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != empty())
            return DataResult.error(() -> "mergeToMap() called on a non-map (" + map.getClass() + ")");
        // Only a StringTag key is accepted, and a numeric key fails before any copying is done.
        if (!(key instanceof StringTag keyTag)) return DataResult.error(() -> "key is not an instance of StringTag");
        CompoundTag tag = new CompoundTag();
        // Entries are copied into a fresh compound before the new key is put, so the input map
        // itself is not modified.
        if (map != empty()) for (Map.Entry<String, Tag> entry : ((CompoundTag) map).entrySet()) {
            tag.put(entry.getKey(), entry.getValue());
        }
        tag.put(keyTag.toString(), value);
        return DataResult.success(tag);
    }

    @Override
    public Tag createNumeric(Number i) {
        // Every Number is widened to a double here. For example, the Long 9007199254740993 becomes
        // 9007199254740992.0, so exact integer tags need createLong and the other typed methods
        // below.
        return DoubleTag.valueOf(i.doubleValue());
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Stream<Tag>> getList(Tag list) {
        if (list instanceof ListTag tag) {
            // The elements are copied into an ArrayList, so the stream is a snapshot of the list.
            return new DataResult.Success<>(new ArrayList<>(tag).stream());
        }
        return new DataResult.Error<>(() -> "Not a list: " + list, Optional.empty());
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag map) {
        if (map instanceof CompoundTag tag) {
            // Unlike getList, this stream is built directly from the compound's entries. Each key
            // is wrapped as a StringTag so the pairs can be fed back to mergeToMap.
            return DataResult.success(tag.entrySet().stream().map(e -> new Pair<>(StringTag.valueOf(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a CompoundTag: " + map);
    }

    @Override
    public DataResult<Number> getNumber(Tag value) {
        // Any NumericTag passes, while a StringTag holding digits is rejected.
        if (value instanceof NumericTag num) {
            return new DataResult.Success<>(num.getAsNumber());
        }
        return new DataResult.Error<>(() -> "Not a number: " + value, Optional.empty());
    }

    @Override
    public DataResult<String> getString(Tag value) {
        if (value instanceof StringTag str) {
            return new DataResult.Success<>(str.getAsString());
        }
        return new DataResult.Error<>(() -> "Not a string: " + value, Optional.empty());
    }

    /**
     * The typed creators override the interface defaults, so each width gets its matching tag
     * instead of the double that createNumeric produces.
     */
    @Override
    public Tag createByte(Byte b) {
        return ByteTag.valueOf(b);
    }

    @Override
    public Tag createShort(Short s) {
        return ShortTag.valueOf(s);
    }

    @Override
    public Tag createInt(Integer i) {
        return IntTag.valueOf(i);
    }

    @Override
    public Tag createLong(Long l) {
        return LongTag.valueOf(l);
    }

    @Override
    public Tag createFloat(Float f) {
        return FloatTag.valueOf(f);
    }

    @Override
    public Tag createDouble(Double d) {
        return DoubleTag.valueOf(d);
    }

    @Override
    public Tag createBoolean(Boolean value) {
        // True is written as byte 1 and false as byte 0, which matches the nonzero test in
        // getBoolean.
        return ByteTag.valueOf(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public DataResult<Boolean> getBoolean(Tag value) {
        // Only a ByteTag is read as a boolean. Any nonzero byte, such as 2, gives true, while an
        // IntTag holding 1 is rejected.
        if (value instanceof ByteTag b) {
            return new DataResult.Success<>(b.getAsByte() != 0);
        }
        return new DataResult.Error<>(() -> "Not a boolean: " + value, Optional.empty());
    }

    @Override
    public <R> DataResult<R> fromKey(Tag value, String key, Serializer<R> serializer) {
        if (value instanceof CompoundTag tag) {
            // The key is checked with contains first, so an absent key gives a "No key" error
            // rather than passing a missing value to the serializer.
            if (tag.contains(key)) return serializer.read(this, tag.get(key));
            return new DataResult.Error<>(() -> "No key " + key + " in MapLike: " + value, Optional.empty());
        }
        return new DataResult.Error<>(() -> "Not a map: " + value, Optional.empty());
    }

}
