/*
 * NBT list tag, a mutable ordered list of tags printed via ArrayList.
 */
package ml.pluto7073.meteor.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {

    @Override
    public String getAsString() {
        return toString();
    }

}
