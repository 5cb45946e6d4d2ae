/*
 * PowerUpCube follows onLevelChange for its speed and resets on onGameFinish.
 */
package org.norreria.core.interfaces;

public interface LevelListener {
    void onLevelChange(int level);

    void onGameFinish();

    boolean isListening();
}
