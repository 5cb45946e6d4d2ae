/*
 * A lazily created single instance wraps an I18NBundle read from lang/strings on the first
 * getInstance call, so Gdx.files must be set before that call. get returns the string for a key.
 */
package org.norreria.libs.language;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The game's strings, from lang/strings*.properties for the device's locale.
 */
public class LanguagesManager {

    private static LanguagesManager instance;
    private final I18NBundle bundle;

    private LanguagesManager() {
        bundle = I18NBundle.createBundle(Gdx.files.internal("lang/strings"));
    }

    public static LanguagesManager getInstance() {
        if (instance == null) {
            instance = new LanguagesManager();
        }
        return instance;
    }

    public String get(String key) {
        return bundle.get(key);
    }
}
