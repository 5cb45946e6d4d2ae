/*
 * Six callbacks of a level's life: start, finish, pause, resume, restart and exit.
 */
package org.norreria.core.interfaces;

public interface LevelStateListener {
    void onStart();

    void onFinish();

    void onPause();

    void onResume();

    void onRestart();

    void onExit();
}
