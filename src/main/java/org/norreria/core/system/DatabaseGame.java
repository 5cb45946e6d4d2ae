/*
 * Wraps one libGDX Preferences store named org.norreria.bullrun, which holds integers and booleans
 * by key. Each write flushes at once, so a value is persisted as soon as it is set. Reads return
 * the given default when the key is absent.
 */
package org.norreria.core.system;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's saved values, kept from one start to the next.
 */
public class DatabaseGame {

    private static DatabaseGame instance;
    private final Preferences preferences;

    /**
     * Needs Gdx.app to be set up, so the first getInstance() must come after the application
     * starts.
     */
    private DatabaseGame() {
        preferences = Gdx.app.getPreferences("org.norreria.bullrun");
    }

    public static DatabaseGame getInstance() {
        if (instance == null) {
            instance = new DatabaseGame();
        }
        return instance;
    }

    public int findValue(String key, int defaultValue) {
        return preferences.getInteger(key, defaultValue);
    }

    public boolean findValueBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void updateOrInsert(String key, int value) {
        preferences.putInteger(key, value).flush();
    }

    public void updateOrInsert(String key, boolean value) {
        preferences.putBoolean(key, value).flush();
    }

    public void dispose() {
        preferences.flush();
    }
}
