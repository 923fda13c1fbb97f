/*
 * NBT compound tag, an insertion-ordered map from string to tag whose string form is the map's
 * toString.
 */
package ml.pluto7073.meteor.nbt;

import java.util.LinkedHashMap;

public class CompoundTag extends LinkedHashMap<String, Tag> implements Tag {

    public boolean contains(String key) {
        return containsKey(key);
    }

    @Override
    public String getAsString() {
        return toString();
    }

}
