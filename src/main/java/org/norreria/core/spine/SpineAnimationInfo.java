package org.norreria.core.spine;

/**
 * An animation of the skeleton, under the id a SpineActor's setState takes.
 */
public class SpineAnimationInfo {

    public final int id;
    public final String name;
    public final boolean loop;

    private SpineAnimationInfo(int id, String name, boolean loop) {
        this.id = id;
        this.name = name;
        this.loop = loop;
    }

    public static SpineAnimationInfo build(int id, String name, boolean loop) {
        return new SpineAnimationInfo(id, name, loop);
    }
}
