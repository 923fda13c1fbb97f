package ml.pluto7073.meteor.nbt;

/**
 * A node of an NBT tree. Tags are equal by value.
 */
public interface Tag {

    String getAsString();

}
